/*
 * Holds one cut as a start and end with their length, a source in and out pair set separately, and
 * an open flag; -1 marks a bound not yet set.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;

public class CutSegment implements Serializable{
	private long sourceIn = -1, sourceOut = -1;
	private long start = -1, end = -1;
	private long length;
	private boolean open;

	public CutSegment() {
	}

	public CutSegment(long start, long end) {
		this.end = end;
		this.start = start;
		// Length is taken only here; setStart and setEnd do not recompute it.
		this.length = this.end - this.start;
		// An end of -1 marks the segment open, so (100, -1) gives open true and length -101.
		this.open = end == -1;

	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getSourceOut() {
		return sourceOut;
	}

	public void setSourceOut(long sourceOut) {
		this.sourceOut = sourceOut;
	}

	public long getSourceIn() {
		return sourceIn;
	}

	public void setSourceIn(long sourceIn) {
		this.sourceIn = sourceIn;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	void setEnd(long end) {
		this.end = end;
	}

	void setStart(long start) {
		this.start = start;
	}

	@Override
	public String toString() {
		return "GDCutSegment [" + sourceOut + "-" + sourceIn + "] = " + length
				+ ", [" + start + "-" + end + "]";
	}
}
