/*
 * Reads characters from a Reader into a circular buffer and records the line and column of each
 * buffered position, so a tokenizer can ask where the current token starts and ends. BeginToken
 * marks a token start, readChar moves forward, and backup steps back so characters are replayed
 * from the buffer. GetImage and GetSuffix return buffered text, and FillBuff refills from the
 * Reader. When refilling, it either wraps to index 0 or grows the arrays through ExpandBuff,
 * keeping every character from tokenBegin onward.
 */
package com.ibm.vis.template.parser;

/**
 * A character stream over a Reader that keeps track of the line and column of every character read.
 */

public class SimpleCharStream {
	/**
	 * Whether parser is static.
	 */
	public static final boolean staticFlag = false;

	int bufsize;
	/**
	 * Index that the next fill may write up to; it falls below bufsize when filling restarts at 0
	 * while the token still sits further along.
	 */
	int available;
	/**
	 * Index of the current token's first character; it is -1 only while BeginToken reads, which
	 * tells FillBuff nothing needs keeping.
	 */
	int tokenBegin;
	/**
	 * Position in buffer.
	 */
	public int bufpos = -1;
	/**
	 * Parallel to buffer: each index holds the line and column of the character at that index.
	 */
	protected int[] bufline;
	protected int[] bufcolumn;

	protected int column = 0;
	protected int line = 1;

	protected boolean prevCharIsCR = false;
	protected boolean prevCharIsLF = false;

	protected java.io.Reader inputStream;

	protected char[] buffer;
	/**
	 * One past the last character read from the Reader; inBuf counts backed-up characters still to
	 * replay.
	 */
	protected int maxNextCharInd = 0;
	protected int inBuf = 0;
	protected int tabSize = 8;

	protected void setTabSize(int i) {
		tabSize = i;
	}

	protected int getTabSize(int i) {
		return tabSize;
	}

	/**
	 * Grows every array by 2048 and moves the live region, from tokenBegin to bufpos, to start at
	 * index 0. With wrapAround the region runs to the end and continues from 0; e.g. bufsize 4096,
	 * tokenBegin 4000, bufpos 10 copies 96 then 10 characters, leaving bufpos 106.
	 */
	protected void ExpandBuff(boolean wrapAround) {
		char[] newbuffer = new char[bufsize + 2048];
		int[] newbufline = new int[bufsize + 2048];
		int[] newbufcolumn = new int[bufsize + 2048];

		try {
			if (wrapAround) {
				System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
				System.arraycopy(buffer, 0, newbuffer, bufsize - tokenBegin, bufpos);
				buffer = newbuffer;

				System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
				System.arraycopy(bufline, 0, newbufline, bufsize - tokenBegin, bufpos);
				bufline = newbufline;

				System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
				System.arraycopy(bufcolumn, 0, newbufcolumn, bufsize - tokenBegin, bufpos);
				bufcolumn = newbufcolumn;

				bufpos += (bufsize - tokenBegin);
				maxNextCharInd = bufpos;
			} else {
				System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
				buffer = newbuffer;

				System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
				bufline = newbufline;

				System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
				bufcolumn = newbufcolumn;

				maxNextCharInd = (bufpos -= tokenBegin);
			}
		} catch (Throwable t) {
			throw new Error(t.getMessage());
		}

		bufsize += 2048;
		available = bufsize;
		tokenBegin = 0;
	}

	protected void FillBuff() throws java.io.IOException {
		if (maxNextCharInd == available) {
			if (available == bufsize) {
				// The token starts past 2048, so filling wraps to 0 and stops at tokenBegin to
				// avoid overwriting it.
				if (tokenBegin > 2048) {
					maxNextCharInd = 0;
					bufpos = 0;
					available = tokenBegin;
				} else if (tokenBegin < 0) {
					maxNextCharInd = 0;
					bufpos = 0;
				} else {
					ExpandBuff(false);
				}
			} else if (available > tokenBegin) {
				available = bufsize;
			} else if ((tokenBegin - available) < 2048) {
				ExpandBuff(true);
			} else {
				available = tokenBegin;
			}
		}

		int i;
		try {
			// End of input closes the Reader and is reported as an IOException.
			if ((i = inputStream.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1) {
				inputStream.close();
				throw new java.io.IOException();
			} else {
				maxNextCharInd += i;
			}
			return;
		} catch (java.io.IOException e) {
			// Undoes the increment from readChar; backup(0) turns -1 into bufsize-1. Inside
			// BeginToken, tokenBegin takes that position so the begin getters stay valid.
			--bufpos;
			backup(0);
			if (tokenBegin == -1) {
				tokenBegin = bufpos;
			}
			throw e;
		}
	}

	/**
	 * Start.
	 */
	public char BeginToken() throws java.io.IOException {
		tokenBegin = -1;
		char c = readChar();
		tokenBegin = bufpos;

		return c;
	}

	protected void UpdateLineColumn(char c) {
		// Line counts move on the character after a newline, so CR LF counts once. A tab rounds
		// the column up to a multiple of tabSize: at column 3 with size 8, it gives 2 + 6 = 8.
		column++;

		if (prevCharIsLF) {
			prevCharIsLF = false;
			// Sets column to 1 and adds 1 to line.
			line += column = 1;
		} else if (prevCharIsCR) {
			prevCharIsCR = false;
			if (c == '\n') {
				prevCharIsLF = true;
			} else {
				line += column = 1;
			}
		}

		switch (c) {
		case '\r':
			prevCharIsCR = true;
			break;
		case '\n':
			prevCharIsLF = true;
			break;
		case '\t':
			column--;
			column += (tabSize - (column % tabSize));
			break;
		default:
			break;
		}

		bufline[bufpos] = line;
		bufcolumn[bufpos] = column;
	}

	/**
	 * Read a character.
	 */
	public char readChar() throws java.io.IOException {
		// Replayed characters reuse their stored positions, so line and column are not updated
		// again.
		if (inBuf > 0) {
			--inBuf;

			if (++bufpos == bufsize) {
				bufpos = 0;
			}

			return buffer[bufpos];
		}

		if (++bufpos >= maxNextCharInd) {
			FillBuff();
		}

		char c = buffer[bufpos];

		UpdateLineColumn(c);
		return c;
	}

	/**
	 * @deprecated
	 * @see #getEndColumn
	 */
	@Deprecated
	public int getColumn() {
		return bufcolumn[bufpos];
	}

	/**
	 * @deprecated
	 * @see #getEndLine
	 */
	@Deprecated
	public int getLine() {
		return bufline[bufpos];
	}

	/**
	 * Get token end column number.
	 */
	public int getEndColumn() {
		return bufcolumn[bufpos];
	}

	/**
	 * Get token end line number.
	 */
	public int getEndLine() {
		return bufline[bufpos];
	}

	/**
	 * Get token beginning column number.
	 */
	public int getBeginColumn() {
		return bufcolumn[tokenBegin];
	}

	/**
	 * Get token beginning line number.
	 */
	public int getBeginLine() {
		return bufline[tokenBegin];
	}

	/**
	 * Backup a number of characters.
	 */
	public void backup(int amount) {

		inBuf += amount;
		if ((bufpos -= amount) < 0) {
			bufpos += bufsize;
		}
	}

	/**
	 * Constructor.
	 */
	public SimpleCharStream(java.io.Reader dstream, int startline, int startcolumn, int buffersize) {
		inputStream = dstream;
		line = startline;
		// One less because UpdateLineColumn increments before recording.
		column = startcolumn - 1;

		available = bufsize = buffersize;
		buffer = new char[buffersize];
		bufline = new int[buffersize];
		bufcolumn = new int[buffersize];
	}

	/**
	 * Reinitialize.
	 */
	public void ReInit(java.io.Reader dstream, int startline, int startcolumn, int buffersize) {
		inputStream = dstream;
		line = startline;
		column = startcolumn - 1;

		// Existing arrays are reused when the size matches.
		if (buffer == null || buffersize != buffer.length) {
			available = bufsize = buffersize;
			buffer = new char[buffersize];
			bufline = new int[buffersize];
			bufcolumn = new int[buffersize];
		}

		prevCharIsLF = prevCharIsCR = false;
		maxNextCharInd = inBuf = tokenBegin = 0;
		bufpos = -1;
	}

	/**
	 * Get token literal value.
	 */
	public String GetImage() {
		if (bufpos >= tokenBegin) {
			return String.copyValueOf(buffer, tokenBegin, bufpos - tokenBegin + 1);
		} else {
			return String.copyValueOf(buffer, tokenBegin, bufsize - tokenBegin) + String.copyValueOf(buffer, 0, bufpos + 1);
		}
	}

	/**
	 * Get the suffix.
	 */
	public char[] GetSuffix(int len) {
		char[] ret = new char[len];

		// Takes the last len characters ending at bufpos, and splits the copy when they wrap past
		// index 0.
		if ((bufpos + 1) >= len) {
			System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
		} else {
			System.arraycopy(buffer, bufsize - (len - bufpos - 1), ret, 0, len - bufpos - 1);
			System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);
		}

		return ret;
	}

	/**
	 * Reset buffer when finished.
	 */
	public void Done() {
		buffer = null;
		bufline = null;
		bufcolumn = null;
	}

	/**
	 * Method to adjust line and column numbers for the start of a token.
	 */
	public void adjustBeginLineColumn(int newLine, int newCol) {
		// Renumbers the token plus backed-up characters so the token starts at newLine and newCol.
		// Characters on the first line keep their column gaps; each later line becomes newLine+1,
		// newLine+2 and so on, with columns unchanged. line and column then continue from the last
		// renumbered position.
		int start = tokenBegin;
		int len;

		if (bufpos >= tokenBegin) {
			len = bufpos - tokenBegin + inBuf + 1;
		} else {
			len = bufsize - tokenBegin + bufpos + 1 + inBuf;
		}

		int i = 0, j = 0, k = 0;
		int nextColDiff = 0, columnDiff = 0;

		while (i < len && bufline[j = start % bufsize] == bufline[k = ++start % bufsize]) {
			bufline[j] = newLine;
			nextColDiff = columnDiff + bufcolumn[k] - bufcolumn[j];
			bufcolumn[j] = newCol + columnDiff;
			columnDiff = nextColDiff;
			i++;
		}

		if (i < len) {
			bufline[j] = newLine++;
			bufcolumn[j] = newCol + columnDiff;

			while (i++ < len) {
				if (bufline[j = start % bufsize] != bufline[++start % bufsize]) {
					bufline[j] = newLine++;
				} else {
					bufline[j] = newLine;
				}
			}
		}

		line = bufline[j];
		column = bufcolumn[j];
	}
}
