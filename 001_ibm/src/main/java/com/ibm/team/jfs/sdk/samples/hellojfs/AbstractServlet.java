/*
 * Base servlet in which every standard HTTP method handler answers with status 501 Not Implemented
 * and writes no body. A subclass overrides only the methods it serves, and any method it leaves
 * alone keeps the 501 reply, so clients can tell an unsupported method apart from a missing
 * resource.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  
  public AbstractServlet()
  {
    super();
  }
  
  /**
   * Passing the config to the parent stores it, so getServletConfig and getServletContext keep
   * working in subclasses that override init again.
   */
  @Override
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  protected void doDelete (HttpServletRequest req,
               HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }


  protected void doGet
        (HttpServletRequest req,
         HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }



  /**
   * HttpServlet's own doHead runs doGet and drops the body. This override replaces that, so HEAD
   * still gets 501 even in a subclass that implements doGet, unless that subclass also overrides
   * doHead.
   */
  protected void doHead
        (HttpServletRequest req,
         HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }


  protected void doOptions (HttpServletRequest req,
              HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }


  protected void doPost (HttpServletRequest req,
             HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }



  protected void doPut (HttpServletRequest req,
            HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }


  protected void doTrace
        (HttpServletRequest req,
         HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
  }
}
