package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.label.TextContentPart;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SchemaSceneNode;
import com.ibm.vis.spec.internal.PaddingSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

public class MultiPartText extends Text {

	private static final String NEWLINE = "\n";
	private static final String SPACE = " ";
	private ArrayList<MultiPartTextLine> lines;
	private boolean clip;


	protected MultiPartText(TextContent c, double x, double y, String align, String valign, Font f, StyleSpec s, StyleSpec ps, String clipSym,
			Dim size, boolean createTooltipForTruncated, boolean clip) {
		super(c, x, y, align, valign, f, s, ps, clipSym, size, createTooltipForTruncated);
		assert (size != null);

		lines = new ArrayList<MultiPartTextLine>();
		this.clip = clip;
		makeParts(clip);
		updateContent();
		this.createTooltipForTruncated = createTooltipForTruncated;


	}

	@Override
	public SceneNodeImpl createSceneNode() {
		prepareTruncatedTooltipText();
		boolean isSingle = (lines.size() == 1);
		// A single line holding one plain text part is drawn as that part alone,
		// carrying this shape's ID, key, background and transform, instead of a group node.
		boolean canClip = false;
		if (isSingle) {
			Shape[] parts = lines.get(0).getParts();
			if (parts.length == 1) {
				canClip = (parts[0].getType() == ShapeType.text);
				if (canClip) {
					Text singlePartText = (Text) parts[0];

					singlePartText.setID(getID());
					singlePartText.setKey(getKey());

					singlePartText.setUsesBackgroundPlaque(getUsesBackgroundPlaque());
					singlePartText.setBackgroundStyle(getBackgroundStyle());

					SceneNodeImpl sceneNode = singlePartText.createSceneNode();

					sceneNode.setTransform(getTransformInfo());
					return sceneNode;
				}
			}
		}
		// not single part text
		SchemaSceneNode sceneNode = (SchemaSceneNode) SceneNodeFactory.createShapeNode(this);
		List<MultiPartTextLine> lines = getLines();
		for (MultiPartTextLine line : lines) {
			SceneNodeImpl childNode = line.createSceneNode();
			sceneNode.addChild(childNode);
		}
		return createSceneNodeBackgroundPlaque(sceneNode);
	}

	public static MultiPartText createMultiPartTextWithShapedValue(TextContent c, double x, double y, String align, String valign, Font f, StyleSpec s,
			StyleSpec ps, String clipSym, Dim size, boolean clip, boolean createTooltipForTruncated) {
		return new MultiPartText(c, x, y, align, valign, f, s, ps, clipSym, size, createTooltipForTruncated, clip);
	}

	@Override
	public void prepareTruncatedTooltipText() {
		if (createTooltipForTruncated && ! tooltipDisabled) {
			if (anyPartClipped()) {
				setTruncatedTooltipText(originalText);
			}
		}
	}

	private boolean anyPartClipped() {
		if (wasClipped) {
			return true;
		}
		for (MultiPartTextLine line : lines) {
			if (line.wasClipped) {
				return true;
			}

			for (Shape part : line.parts) {
				if (part instanceof Text) {
					if (((Text) part).wasClipped) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	void setTruncatedTooltipText(String text) {
		if (! tooltipDisabled) {
			truncatedTooltipText = text;
			for (MultiPartTextLine line : lines) {
				line.setTruncatedTooltipText(text);
			}
		}
	}

	@Override
	public void setField(String fieldName) {
		super.setField(fieldName);
		for (MultiPartTextLine line : lines) {
			line.setField(fieldName);
		}
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);
		for (MultiPartTextLine line : lines) {
			line.setValue(value);
		}
	}

	@Override
	public void disableTooltip() {
		super.disableTooltip();
		for (MultiPartTextLine line : lines) {
			if (line instanceof Text) {
				((Text) line).disableTooltip();
			}
		}
	}

	@Override
	public void buildParts(Dim size) {
		this.size = size;
		makeParts(clip);
	}

	@Override
	public int getNumLines() {
		return lines.size();
	}

	@Override
	public double getWidth() {
		return size.getWidth();
	}

	@Override
	public int getType() {
		return ShapeType.multitext;
	}

	@Override
	public double getHeight() {
		double totalHeight = 0;
		for (MultiPartTextLine line : lines) {
			totalHeight += line.getHeight();
		}
		return totalHeight;
	}

	@Override
	public double calculateTextWidth() {
		double maxWidth = 0;
		for (MultiPartTextLine line : lines) {
			double lineWidth = line.getWidth();
			maxWidth = Math.max(lineWidth, maxWidth);
		}
		return maxWidth;
	}

	@Override
	public void modifyFontSize(double newFontSize) {
		resetCachedBounds();
		font = font.modifySize(newFontSize);

		for (MultiPartTextLine line : lines) {
			line.modifyFontSize(newFontSize);
		}
	}

	/**
	 * Rebuilds content and text from the current lines so they match after splitting or clipping;
	 * lines are joined with newlines, none after the last.
	 */
	protected void updateContent() {
		if (font == null) {
			return;
		}
		// The font's minimum size is passed so every rebuilt content part shares the same lower
		// size limit.
		this.content = new TextContent(font.getMinimumSize());
		if (lines.size() > 0) {
			for (int i = 0; i < lines.size(); i++) {
				MultiPartTextLine partLine = lines.get(i);
				for (Shape part : partLine.getParts()) {
					if (MultiPartTextLine.isTextType(part)) {
						Text textPart = (Text) part;
						TextContentPart c = new TextContentPart(textPart.text, textPart.style, font.getMinimumSize());
						c.setFont(textPart.font);
						c.setSourceShape(textPart);
						content.addPart(c);
					} else {
						content.addShape(part);
					}
				}
				// Add newlines, except for the last line
				if (i < lines.size() - 1) {
					content.addString(NEWLINE, null);
				}
				if (i == 0) {
					text = partLine.text;
				} else {
					text = text + NEWLINE + partLine.text;
				}
			}
		}
	}

	private void clearForNumericalClipping() {
		resetCachedBounds();
		//need to clear existing lines here
		lines.clear();

		// calculate the top padding of the style; if no padding specified, just 0
		double padding = 0;
		// Numeric values too wide for the box are shown as this fixed run of symbols, then clipped
		// to the width.
		String clippingSymbols = "###";
		if (style != null && style.padding != null) {
			if (BasicFactory.isNumber(style.padding)) {
				padding = ((Number) style.padding).doubleValue();
			} else {
				// Padding that cannot be converted to a length counts as zero rather than failing
				// the layout.
				try {
					padding = UnitConverter.convertLength(((PaddingSpec) style.padding).top, 1, 1);
				}
				catch (Exception e){
					padding = 0;
				}
			}
		}
		MultiPartTextLine partLine = new MultiPartTextLine(TextContent.makeForString(clippingSymbols, font.getMinimumSize()), p.getX(), padding, this.align, "end",
				this.font, this.style, this.backgroundStyle, this.clipSymbol, this.size, this.clip);
		partLine.tickLabelOrientation = this.tickLabelOrientation;

		Text clippedNumberText = Text.createTextWithShapedValue(clippingSymbols, p.getX(), padding, this.align, "end", this.font, this.style, this.backgroundStyle, this.clipSymbol,
				this.size, this.createTooltipForTruncated);
		clippedNumberText.clipToFit(size.getWidth());

		this.text = clippedNumberText.text ;

		partLine.addPart(clippedNumberText);
		partLine.updateContent();
		lines.add(partLine);
	}

	// Split the content into a series of one or more lines with clipping if needed
	private void makeParts(boolean clip) {
		resetCachedBounds();
		lines = new ArrayList<MultiPartTextLine>();
		ArrayList<MultiPartTextLine> parts = new ArrayList<MultiPartTextLine>();
		splitLines(targetContent(), 0.0, parts, clip);
		for (MultiPartTextLine part : parts) {
			this.wasClipped = part.wasClipped ? true : this.wasClipped;
			part.copyInfoFrom(this);
			lines.add(part);
		}
		//if Text part is numeric text and is clipped, then text will be replaced by clipping symbols
		if (this.wasClipped && clipSymbol.equals("#")) {
			clearForNumericalClipping();
		}

		if (getID() != null) {
			setID(getID());
		}
		// Line offsets are applied only after all lines exist, because the text bounds depend on
		// the total height of every line.
		for (MultiPartTextLine part : lines) {
			part.offsetX();
			part.offsetY(getTextBounds().getY());
		}
	}

	// Try to create parts from content
	@Override
	public boolean isReductionNeeded(TextContent content) {
		resetCachedBounds();
		lines = new ArrayList<MultiPartTextLine>();
		ArrayList<MultiPartTextLine> parts = new ArrayList<MultiPartTextLine>();
		ArrayList<TextContentPart> contentCopy = new ArrayList<TextContentPart>();
		for (TextContentPart tc : content.getContent()) {
			contentCopy.add(tc);
		}

		splitLines(contentCopy, 0.0, parts, true);
		for (MultiPartTextLine part : parts) {
			this.wasClipped = part.wasClipped ? true : this.wasClipped;
			part.copyInfoFrom(this);
			lines.add(part);
		}
		return (wasClipped);
	}

	// Returns a little copy phase to ensure the returned structure is
	// independent from changes in text.content
	private ArrayList<TextContentPart> targetContent() {
		ArrayList<TextContentPart> targetContent = new ArrayList<TextContentPart>();
		ArrayList<TextContentPart> content = this.content.getContent();
		if (content != null) {
			for (TextContentPart part : content) {
				targetContent.add(part);
			}
		}
		return targetContent;
	}

	// Will split content into lines and place in parts. The content parameter
	// will be reduced as it is transfered to parts
	// targetY is where the first line is to be aligned
	private void splitLines(ArrayList<TextContentPart> content, double targetY, ArrayList<MultiPartTextLine> parts, boolean clip) {
		resetCachedBounds();

		ArrayList<TextContentPart> removals = new ArrayList<TextContentPart>();

		while (content.size() > 0) {

			double localWidth = size.getWidth();
			MultiPartTextLine mpt = new MultiPartTextLine(new TextContent(font.getMinimumSize()), p.getX(), targetY, this.align, "end", this.font, this.style,
					this.backgroundStyle, this.clipSymbol, this.size, this.clip);
			mpt.tickLabelOrientation = this.tickLabelOrientation;
			boolean atEndOfLine = true;

			// Parts are taken left to right while the line still has room; localWidth shrinks by
			// each text or shape width placed.
			for (int i = 0; (i < content.size()) && atEndOfLine; i++) {
				TextContentPart unsplitContent = content.get(i);
				// Null-valued entries are queued for removal so the outer loop cannot spin on them
				// forever.
				if (unsplitContent.getValue() == null) {
					removals.add(unsplitContent);
				}

				if (BasicFactory.isString(unsplitContent.getValue())) {
					int partPointBeforeSplitLines = mpt.getNumParts();
					atEndOfLine = splitLinesForString(unsplitContent, mpt, removals, targetY, localWidth, content, i, clip);
					if (partPointBeforeSplitLines < mpt.getNumParts()) {
						Text textPart = (Text) mpt.getParts()[partPointBeforeSplitLines];
						localWidth -= textPart.getWidth();
					}
				} else if (unsplitContent.getValue() instanceof Shape) {
					Shape shape = (Shape) unsplitContent.getValue();
					localWidth -= shape.getBounds().getWidth();
					splitLinesForShape(unsplitContent, mpt, removals, targetY, localWidth, parts, (i == 0));
					// A shape that does not fit as the first part of a line cannot move to a later
					// line, so splitting stops and the text is marked clipped.
					if (localWidth < 0 && i == 0) {
						wasClipped = true;
						return;
					}
				}
			}

			// Remove from content any items that have been split or added back
			for (TextContentPart tcp : removals) {
				content.remove(tcp);
			}

			// A line whose bottom would pass the box height is not added; with clipping on, the
			// previous line gets a clip marker and all remaining content is dropped.
			if (((targetY + mpt.getHeight()) > size.getHeight()) && clip) {
				if (parts.size() > 0) {
					clipLastLine(parts, targetY);
				}
				content.clear();
			}
			else {
				if (mpt.getNumParts() > 0) {
					//force content to update so that it matches the parts
					mpt.updateContent();
					parts.add(mpt);
				}
			}
			// The running y grows by each line height even when the line was dropped, since the
			// loop ends after the content is cleared.
			targetY += mpt.getHeight();
		}
	}

	private void clipLastLine(ArrayList<MultiPartTextLine> parts, double targetY) {
		MultiPartTextLine lastLine = parts.get(parts.size() - 1);
		MultiPartTextLine clippedLastLine = this.clipLine(lastLine, targetY - lastLine.getHeight());
		parts.set(parts.size() - 1, clippedLastLine);
	}

	/**
	 * A lone carriage return becomes empty; leading spaces are trimmed only on the first part and
	 * trailing ones only on the last, and a single space is kept as is.
	 */
	private static String trimLine(String text, int i, int size) {
		String line = text;
		if (line.equals("\r")) {
			line = "";
		} else if (!SPACE.equals(line)) {
			if (i == 0 && !text.equals("") && text.charAt(i) == ' ') {
				line = text.replaceAll("^\\s+","");
			} else if (i == (size - 1)) {
				line = text.replaceAll("\\s+$","");
			}
		}
		return line;
	}

	/*
	 * If this is not the last line, then: 1. If the text will not fit: a) if
	 * wrap-capable, send the current partString back to content
	 * breaking-words if necessary b) if break-capable, send all content back
	 * and return onto content 2. If the text will fit: a) if the whole string
	 * is in content as one chunk, simply assign, b) if not, then newline
	 * indicates end of part and the rest is back to content (if part of
	 * existing chunk, replace the chunk in content) Add the text part to parts
	 * and return true when atEndOfLine Complete as least one word is always
	 * assigned unless there isn't enough horizontal space, in which case use
	 * cross-hatch to replace most of the line.
	 */
	private boolean splitLinesForString(TextContentPart unsplitContent, MultiPartTextLine mpt, ArrayList<TextContentPart> removals, double targetY,
			double targetWidth, final ArrayList<TextContentPart> content, int i, boolean clip) {
		String stringValue = (String) unsplitContent.getValue();
		String carryOn = "";
		int newline = stringValue.indexOf(NEWLINE);

		if (newline >= 0) {
			carryOn = stringValue.substring(newline+1);
			stringValue = stringValue.substring(0, newline);
		}

		String line = trimLine(stringValue, i, content.size());
		Font currentFont = unsplitContent.getFont() == null ? this.font : unsplitContent.getFont();
		//If can not fit any char, then exclude partial part
		String[] splitLine = splitString(line, targetWidth, targetY, clip, currentFont);
		// If break capable and is first line of first part then not split
		if (splitLine == null && i == 0) {
			content.clear();
			return false;
		} else {
			// If clipped, set this as true.
			boolean atEndOfLine = (splitLine == null) || ((splitLine[0].indexOf(this.clipSymbol) > 0) && (i > 0));

			if (!atEndOfLine) {
				String leftString = splitLine[0];
				String rightString;
				// A newline was split off earlier; it is put back between the wrapped remainder
				// and the carry-on so the later break is kept.
				if (splitLine[1].length() > 0 && (newline > 0)) {
					rightString = splitLine[1] + NEWLINE + carryOn;
				} else {
					rightString = splitLine[1] + carryOn;
				}

				// New part is added except for the situation where there is a clipped space as the last character for a word that is too long to fit in the line, at the beginning. 
				if (i == 0 || leftString.length() > 0) {
					mpt.addPart(createTextPart(leftString, targetY, unsplitContent));
				}

				if (rightString.length() > 0) {
					// The unplaced remainder replaces this content entry in place, so the next
					// pass of the line loop starts from it.
					content.set(i, new TextContentPart(rightString, unsplitContent.getStyle(), this.font.getMinimumSize()));
					atEndOfLine = true;
				} else {
					removals.add(unsplitContent);
					if (newline >= 0) {
						// When this was the only content entry and ended in a newline, it is kept
						// as an empty entry instead of removed, so one more line is produced for
						// it.
						if (content.size() == 1) {
							removals.clear();
							content.set(i, new TextContentPart(rightString, unsplitContent.getStyle(), this.font.getMinimumSize()));

						}
						//leave carry on newline in content
						atEndOfLine = true;
					}
				}
			}
			return !atEndOfLine;
		}
	}

	/*
	 * If shape not current line or width < 0 then return to content back to
	 * content and exit with atEndOfLine set to true Add the shape to parts
	 * otherwise
	 */
	private void splitLinesForShape(TextContentPart unsplitPart, MultiPartTextLine mpt, ArrayList<TextContentPart> removals, double targetY, double localWidth,
			ArrayList<MultiPartTextLine> parts, boolean firstLine) {
		Shape part = (Shape) unsplitPart.getValue();

		if ((localWidth < 0)) {
			if (firstLine && parts.size() > 0) {
				clipLastLine(parts, targetY);
			}
		} else {
			part.setX(p.getX());
			part.setY(targetY);
			mpt.addPart(part);
			removals.add(unsplitPart);
		}
	}

	private Text createTextPart(String leftString, double targetY, TextContentPart originalContent) {
		Text textPart =null;
		Font currentFont = originalContent.getFont() == null ? this.font : originalContent.getFont();
		// A part with its own style keeps the shared style but takes only its fill colour, using a
		// copy so the shared style is not changed.
		StyleSpec currentStyle = this.style != null ? this.style : new StyleSpec();
		if (originalContent.getStyle() != null) {
			currentStyle =  (this.style != null ? (StyleSpec) this.style.copy() : currentStyle);
			currentStyle.fill = originalContent.getStyle().fill;
		}

		textPart = Text.createTextWithShapedValue(leftString, p.getX(), targetY, this.align, "end", currentFont, currentStyle, null, this.clipSymbol, this.size,
				this.createTooltipForTruncated);

		if (originalContent.getSourceShape() != null) {
			textPart.copyInfoFrom(originalContent.getSourceShape());
			// The source shape is handed over once, so a content part split over several lines
			// passes its info only to the first piece.
			originalContent.setSourceShape(null);
		}
		if (wasClipped) {
			textPart.wasClipped = true;
		}
		return textPart;
	}

	/*
	 * Try and split string into line, carryon and clipString. The line will be
	 * as much as can fit of the string within the width without breaking a word
	 * and will be followed by clipping. The carryon will be the remainder. First case handled is
	 * where the last not-whitespace char of the line is immediately followed by a whitespace 
	 * char or if the length of the tested string is the same length as what fits. If the line
	 * where the last not-whitespace char of the line is not immediately followed by a whitespace char - 
	 * then in the tested string, check for the last whitespace char before the following last not-whitespace char
	 * at the end of the word, if there is one in the string.
	 */
	private String[] splitString(String testString, double targetWidth, double targetY, boolean clip, Font currentFont) {
		boolean clippable = clipSymbol.equals("\u2026");
		if (testString.length() == 0) {
			return new String[] {"", ""};
		}
		int amountThatFits = currentFont.getAmountThatFits(testString, targetWidth);

		if ((amountThatFits == 0) && (testString.length() > 0)) {
			// Not even one character fits
			return null;
		}
		int end = amountThatFits;
		// A single string with no room for even one character yields null; the caller then drops
		// the rest of the content when this is the first part of the line.
		String line = testString;
		String carryOn = "";
		if (end < testString.length()) {
			String possibleLine = testString.substring(0, amountThatFits);
			boolean isCarryOnWhiteSpace = false;
			// Scans back from the last fitting character for whitespace so a word is not broken;
			// the scan stops before index 0, so a leading space never becomes the break point.
			for (int j = amountThatFits - 1; j > 0; j--) {
				if (BasicFactory.isWhitespace(possibleLine.charAt(j))) {
					end = j;
					isCarryOnWhiteSpace = true;
					break;
				}
			}

			isCarryOnWhiteSpace = isCarryOnWhiteSpace || BasicFactory.isWhitespace(testString.charAt(end));
			line = testString.substring(0, end);
			carryOn = testString.substring(end);


			// No whitespace break was found, so the fitting prefix ends mid-word; with clipping
			// on, the word is cut and marked with a clip symbol instead of wrapping.
			if (!isCarryOnWhiteSpace && clip) {
				boolean clipTargetPassed = false;

				if (clippable && BasicFactory.isPunctuation(testString, end - 1)) {
					clipTargetPassed = true;
				} else {
					String clipTarget = line + "...";
					line = clipString(clipTarget, targetWidth, targetY, currentFont).text;
				}
				// For the ellipsis symbol, the rest of the string is searched for punctuation so
				// text after it can still carry on to the next line; otherwise the remainder is
				// discarded.
				if (!clipTargetPassed && clippable) {
					//test whole string instead just the part has been moved to next line
					int i = end;
					int testStringLength = testString.length();
					for (; i < testStringLength; i++) {
						if (BasicFactory.isPunctuation(testString, i)) {
							clipTargetPassed = true;
							carryOn = testString.substring(i + 1);
							break;
						}
					}
				}
				if (!clipTargetPassed) {
					carryOn = "";
				}
			} else if (!isCarryOnWhiteSpace && !clip) {
				// Without clipping, the first whitespace in the whole string becomes the break, so
				// an over-long first word stays intact and overflows the width.
				for (int j = 0; j < testString.length(); j++) {
					if (BasicFactory.isWhitespace(testString.charAt(j))) {
						line = testString.substring(0, j);
						carryOn = testString.substring(j);
						isCarryOnWhiteSpace = true;
						break;
					}
				}
				// Word does not fit, and do not clip the word.
				if (!isCarryOnWhiteSpace) {
					line = testString;
					carryOn = "";
				}

			}
		}

		// Looks one line ahead: if a second line of this font would overflow the box height, the
		// carry-on is folded back into this line, clipped when clipping is on, kept whole
		// otherwise.
		if ((carryOn.length() > 0) && (targetY + (currentFont.getHeight() * 2) > size.getHeight())) {
			if (clip) {
				Text t = clipString(testString, targetWidth, targetY, currentFont);
				t.wasClipped = true;
				line = t.text;
				carryOn = "";
			} else {
				// keep the whole string on this line without clipping
				line = testString;
				carryOn = "" ;
			}
		}
		return new String[] {line, carryOn};
	}

	/*
	 * Rectify the problem if the text does not fit even Text is able to
	 * truncated, i.e. TextContentPart's class is Text and the value is Object.
	 * In this case no need to create a new Text, we can just change String of
	 * original Text object.
	 */
	private MultiPartTextLine clipLine(MultiPartTextLine line, double targetY) {
		// The last text part is clipped again with an ellipsis appended; a non-text last part
		// instead gets an ellipsis after it, only if width remains.
		Shape[] parts = line.getParts();
		Shape lastPart = parts[parts.length - 1];

		if (ShapeType.text == lastPart.getType()) {
			Text lastTextPart = (Text) lastPart;
			Text clippedText = clipString(lastTextPart.text + "\u2026", this.size.getWidth(), targetY, lastTextPart.font);
			line.setPart(parts.length - 1, clippedText);
			line.updateContent();
		} else {
			double lastPartWidth = lastPart.getWidth();
			double clippedWidth = size.getWidth() - lastPartWidth;

			if (clippedWidth > 0) {
				Text p = clipString("\u2026", clippedWidth, targetY, font);
				line.addPart(p);
			}
		}


		return line;
	}

	private Text clipString(String string, double targetWidth, double targetY, Font currentFont) {
		Text part = Text.createTextWithShapedValue(string, p.getX(), targetY, this.align, "end", currentFont, this.style, this.backgroundStyle, this.clipSymbol,
				this.size, this.createTooltipForTruncated);
		part.clipToFit(targetWidth);
		// Any clipping of a piece marks the whole text as clipped, which later drives the
		// truncated tooltip.
		wasClipped = true;

		return part;
	}

	@Override
	public void affine(double m00, double m01, double m10, double m11, boolean useStrokeWidth) {
		super.affine(m00, m01, m10, m11, useStrokeWidth);
		for (MultiPartTextLine part : lines) {
			part.affine(m00, m01, m10, m11, useStrokeWidth);
		}
		// Content is refreshed from the transformed lines before makeParts re-splits it, so new
		// lines use the transformed values.
		updateContent();
		makeParts(clip);
		if (isElement()) {
			clipTextElement(this.getSize().getWidth());
		}
	}

	/**
	 * Keeps only the first line and clips it to the width; bounds are reset to that line when
	 * other lines were removed.
	 */
	public void clipTextElement(double width) {
		if (lines.size() > 1) {
			for (int i = lines.size() - 1; i > 0; i--) {
				lines.remove(i);
			}
			lines.get(0).clipToFit(width);
			this.setNodeBounds(new Rect(lines.get(0).getP().getX(), lines.get(0).getP().getY(), lines.get(0).getWidth(), lines.get(0).getHeight()));
		} else {
			lines.get(0).clipToFit(width);
		}
	}



	@Override
	public void setRows(int[] r) {
		super.setRows(r);
		for (MultiPartTextLine p : lines) {
			p.setRows(r, getKey());
		}
	}



	@Override
	public void setID(String id) {
		super.setID(id);
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).setID(id, i);
		}
	}



	@Override
	public void transpose(Dim p) {
		resetCachedBounds();
		super.transpose(p);
		for (MultiPartTextLine line : lines) {
			line.transpose(p);
		}
	}

	@Override
	public Text fitInside(Dim size) {
		resetCachedBounds();
		double remainingHeight = size.getHeight();
		Dim p = new Dim(size.getWidth(), remainingHeight);

		for (MultiPartTextLine part : lines) {
			part.fitInside(p);
			// Each line fits into the height left by the lines above it.
			if (part.wasClipped)
				wasClipped = true;
			p.setHeight(p.getHeight() - part.getHeight());
		}
		updateContent();
		return this;
	}

	@Override
	public void clipToFit(double width) {
		resetCachedBounds();
		for (MultiPartTextLine part : lines) {
			part.clipToFit(width);
			if (part.wasClipped) {
				wasClipped = true;
			}
		}
		updateContent();
	}

	@Override
	public Text stretchToFit(Dim size) {
		resetCachedBounds();
		Text alignedText = null;
		TextContent outContent = new TextContent(font.getMinimumSize());
		for (TextContentPart part : content.getContent()) {
			Object value = part.getValue();
			if (BasicFactory.isString(value)) {
				String partString = (String) value;
				partString = partString.replace("\n", " ");
				outContent.addString(partString, part.getStyle());
			} else {
				outContent.addShape((Shape) value);
			}
		}

		// Text without images is merged into one single-line Text stretched to the size; with
		// images, the lines are kept and scaled by an affine transform.
		if (!outContent.hasImages()) {
			alignedText = Text.createTextWithShapedValue(outContent.getText(), p.getX(), p.getY(), this.align, this.valign, this.font, this.style, null, this.clipSymbol, this.size,
					this.createTooltipForTruncated);
			alignedText.copyInfoFrom(this);
			alignedText.stretchToFit(size);
		} else {
			//unify font size
			font = font.modifySize(10);
			alignedText = MultiPartText.createMultiPartTextWithShapedValue(outContent, p.getX(), p.getY(), this.align, this.valign, this.font, this.style, null,
					this.clipSymbol, this.size, false, this.createTooltipForTruncated);
			alignedText.copyInfoFrom(this);
			((MultiPartText) alignedText).addScaleTransform(size);
		}
		return alignedText;

	}

	private void addScaleTransform(Dim size) {
		// Scale factors map the current extent onto the target: a 50-wide text into 100 gives
		// scaleX 2, and the offset p.x*(1-2) keeps p.x in place.
		final double scaleX = size.getWidth() / calculateTextWidth();
		final double scaleY = size.getHeight() / getHeight();
		Affine t = new Affine(scaleX, 0, p.getX() * (1 - scaleX), 0, scaleY, p.getY() * (1 - scaleY));
		for (MultiPartTextLine subPart : getLines()) {
			subPart.updateTransformTextParts(t);
		}
	}

	@Override
	public Text sizeToFit(Dim d, boolean noFit) {
		double prevTextSize = font.getSize();
		super.sizeToFit(d, noFit);
		// Parts move only when the font size changed and there is more than one line, stacking
		// each line below the previous from the text bounds top.
		if (prevTextSize != font.getSize()) {

			List<MultiPartTextLine> lines = getLines();
			if (lines.size() > 1) {

				double calculatedY_offset = getTextBounds().getY();
				for (MultiPartTextLine line : lines) {
					line.rePositionParts(calculatedY_offset);
					calculatedY_offset += line.getHeight();
				}
			}
		}

		return this;
	}

	public final List<MultiPartTextLine> getLines() {
		return lines;
	}

	@Override
	public Shape[] getParts() {
		List<Shape> partList = new ArrayList<Shape>();
		for (MultiPartTextLine shape : getLines()) {
			Shape[] parts = shape.getParts();
			for (Shape part : parts) {
				partList.add(part);
			}
		}
		return partList.toArray(new Shape[partList.size()]);
	}

	@Override
	public void setSizeAestheticValue(Object value) {
		for (MultiPartTextLine line : getLines()) {
			for (Shape shape : line.getParts()) {
				if (shape.getType() == ShapeType.text) {
					((Text) shape).setSizeAestheticValue(value);
				}
			}
		}
	}

	/**
	 * Get difference between 1st y position and textbounds y position
	 */
	public double getCalculatedOffsetY() {
		return getTextBounds().getY() - p.getY();
	}





	@Override
	public boolean hasSingleLine() {
		if(lines!=null && lines.size() ==1) {
			return true;
		}
		return false;
	}


	@Override
	public Text getLine(int n){
		return lines.get(n);
	}

}
