/*
 * Form-encodes a sample SPARQL endpoint URL with URLEncoder, so spaces become plus signs.
 */
import java.net.URLEncoder;

public class URIEncoding {

	public static void main(String[] args) {
		String q = "select * where {?s ?p ?o }";
		String base = "http://lqe-host.example:4380/lqe/sparql?query=select * where {?s ?p ?o }";
		String encodedurl = URLEncoder.encode(base);
	}
}
