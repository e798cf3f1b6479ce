/*
 * Turns an attachment-point spec into a mode for the inbound and the outbound end of a link, each
 * chosen separately. Each end is center, closest point, or named; a named end takes either a fixed
 * name or a name read per row from a field. A null spec gives closest point on both ends, and a
 * string spec sets both ends the same way. An object spec is read end by end, and a missing end
 * falls back to closest point. Callers check the mode with the is* methods before asking getInName
 * or getOutName for a per-row name.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AttachmentPointsSpec;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright IBM Corp. 2013\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class AttachmentPoint
{

	/**
	 * Along with ATTACH_CLOSEST, this is one of only two string values the constructor accepts.
	 */
	public static final String ATTACH_CENTER = "center";
	public static final String ATTACH_CLOSEST = "closestPoint";
	private final LayoutAdapter adapter;
	/**
	 * For each end, at most one of the center and closest-point flags is true. When both are false
	 * the end is named, and exactly one of its value and field is non-null.
	 */
	private final boolean inPointCenter;
	private final boolean inPointClosestPoint;

	private final boolean outPointCenter;
	private final boolean outPointClosestPoint;

	private final String inPointValue;
	private final String inPointField;
	private final String outPointValue;
	private final String outPointField;

	public AttachmentPoint(LayoutAdapter adapter, Object attachmentPointSpec)
	{
		this.adapter = adapter;

		// No spec means both ends attach at the closest point.
		if (attachmentPointSpec == null)
		{
			this.inPointCenter = false;
			this.outPointCenter = false;

			this.inPointClosestPoint = true;
			this.outPointClosestPoint = true;

			this.inPointValue = null;
			this.inPointField = null;
			
			this.outPointValue = null;
			this.outPointField = null;

		}
		else if (BasicFactory.isString(attachmentPointSpec))
		{
			if (ATTACH_CENTER.equals(attachmentPointSpec))
			{
				this.inPointCenter = true;
				this.outPointCenter = true;

				this.inPointClosestPoint = false;
				this.outPointClosestPoint = false;

				this.inPointValue = null;
				this.inPointField = null;
				
				this.outPointValue = null;
				this.outPointField = null;

			}
			else if (ATTACH_CLOSEST.equals(attachmentPointSpec))
			{
				this.inPointCenter = false;
				this.outPointCenter = false;

				this.inPointClosestPoint = true;
				this.outPointClosestPoint = true;

				this.inPointValue = null;
				this.inPointField = null;

				this.outPointValue = null;
				this.outPointField = null;
			}
			else
			{
				throw new SpecException(
					"Illegal string value for attachmentPoint, only 'center' and 'closestPoint' allowed", ErrorCode.SPEC_INVALID_VALUE,
					null);
			}
		}
		else
		{
			// Any non-null value that is not a string is cast here, so an object of another type
			// fails with a ClassCastException.
			final AttachmentPointsSpec attachmentPointsSpec = (AttachmentPointsSpec) attachmentPointSpec;
			if (attachmentPointsSpec.inPoint == null)
			{
				this.inPointCenter = false;
				this.inPointClosestPoint = true;

				this.inPointValue = null;
				this.inPointField = null;

			}
			else
			{
				// Rejects an end that has neither a value nor a field with a non-null $ref, and
				// also one that has a value together with any field. For example, a value plus a
				// field is an error, and so is a field whose $ref is null when no value is given.
				if ((attachmentPointsSpec.inPoint.value == null)
						&& ((attachmentPointsSpec.inPoint.field == null) || (attachmentPointsSpec.inPoint.field.$ref == null))
						|| ((attachmentPointsSpec.inPoint.value != null) && (attachmentPointsSpec.inPoint.field != null)))
				{
					throw new SpecException(
						"attachmentPoint.inPoint must be defined with either a 'value' or a 'field' but not both", ErrorCode.SPEC_INVALID_VALUE,
						null);
				}
				else if (attachmentPointsSpec.inPoint.value != null)
				{
					this.inPointCenter = false;
					this.inPointClosestPoint = false;

					this.inPointValue = attachmentPointsSpec.inPoint.value;
					this.inPointField = null;

				}
				else
				{
					// The reference must name a field the adapter knows, checked before it is
					// stored for per-row lookups.
					if (!adapter.isField(attachmentPointsSpec.inPoint.field.$ref))
					{
						throw new SpecException("attachmentPoint.inPoint.field must be a field reference", ErrorCode.SPEC_INVALID_VALUE,
							null);
					}
					else
					{
						this.inPointCenter = false;
						this.inPointClosestPoint = false;

						this.inPointValue = null;
						this.inPointField = attachmentPointsSpec.inPoint.field.$ref;

					}
				}
			}

			// The outbound end follows the same rules as the inbound end, independently.
			if (attachmentPointsSpec.outPoint == null)
			{
				this.outPointCenter = false;
				this.outPointClosestPoint = true;

				this.outPointValue = null;
				this.outPointField = null;
			}
			else
			{
				if ((attachmentPointsSpec.outPoint.value == null)
						&& ((attachmentPointsSpec.outPoint.field == null) || (attachmentPointsSpec.outPoint.field.$ref == null))
						|| ((attachmentPointsSpec.outPoint.value != null) && (attachmentPointsSpec.outPoint.field != null)))
				{
					throw new SpecException(
						"attachmentPoint.outPoint must be defined with either a 'value' or a 'field' but not both", ErrorCode.SPEC_INVALID_VALUE,
						null);
				}
				else if (attachmentPointsSpec.outPoint.value != null)
				{
					this.outPointCenter = false;
					this.outPointClosestPoint = false;

					this.outPointValue = attachmentPointsSpec.outPoint.value;
					this.outPointField = null;

				}
				else
				{
					if (!adapter.isField(attachmentPointsSpec.outPoint.field.$ref))
					{
						throw new SpecException("attachmentPoint.outPoint.field must be a field reference", ErrorCode.SPEC_INVALID_VALUE,
							null);
					}
					else
					{
						this.outPointCenter = false;
						this.outPointClosestPoint = false;

						this.outPointValue = null;
						this.outPointField = attachmentPointsSpec.outPoint.field.$ref;

					}
				}
			}
		}
	}

	public final boolean isInPointCenter()
	{
		return inPointCenter;
	}

	public final boolean isInPointClosestPoint()
	{
		return inPointClosestPoint;
	}

	/**
	 * True only when a fixed value or a field was given for the inbound end.
	 */
	public final boolean isInPointNamed()
	{
		return !inPointClosestPoint && !inPointCenter;
	}

	/**
	 * Valid only when isInPointNamed() is true; otherwise it throws. A fixed value wins, and
	 * otherwise the name is the field's string value for the given row.
	 */
	public String getInName(int row)
	{
		if (inPointCenter || inPointClosestPoint)
		{
			throw new EngineException(
					"Illegal use of AttachmentPoint#getConnectionPointName, please contact the RAVE Team",
					ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
		}
		return inPointValue != null ? inPointValue : adapter.getFieldStringValue(inPointField, row);
	}

	public final boolean isOutPointCenter()
	{
		return outPointCenter;
	}

	public final boolean isOutPointClosestPoint()
	{
		return outPointClosestPoint;
	}

	public final boolean isOutPointNamed()
	{
		return !outPointClosestPoint && !outPointCenter;
	}
	
	/**
	 * This mirrors getInName for the outbound end and has the same precondition and lookup order.
	 */
	public String getOutName(int row)
	{
		if (outPointCenter || outPointClosestPoint)
		{
			throw new EngineException(
					"Illegal use of AttachmentPoint#getConnectionPointName, please contact the RAVE Team",
					ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
		}
		return outPointValue != null ? outPointValue : adapter.getFieldStringValue(outPointField, row);
	}
}
