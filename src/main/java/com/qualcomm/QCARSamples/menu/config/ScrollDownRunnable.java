package com.qualcomm.QCARSamples.menu.config;

/** Scrolls the list down and repeats while auto scrolling is on. */
class ScrollDownRunnable implements Runnable {

	final CollectionGridViewLayout layout;

	ScrollDownRunnable(CollectionGridViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// Moves 100 pixels down over 400 ms, repeating until autoScrolling turns false.
		layout.getListView().smoothScrollBy(100, 400);
		if (this.layout.autoScrolling == true) {
			this.layout.scheduleScrollDown();
		}
	}

}
