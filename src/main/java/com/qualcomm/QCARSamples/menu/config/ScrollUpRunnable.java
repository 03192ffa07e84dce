package com.qualcomm.QCARSamples.menu.config;

/** Scrolls the list up and repeats while auto scrolling is on. */
class ScrollUpRunnable implements Runnable {

	final CollectionGridViewLayout layout;

	ScrollUpRunnable(CollectionGridViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {

		// Moves 100 pixels up over 400 ms, repeating until autoScrolling turns false.
		layout.getListView().smoothScrollBy(-100, 400);
		if (this.layout.autoScrolling == true) {
			this.layout.scheduleScrollUp();
		}

	}

}
