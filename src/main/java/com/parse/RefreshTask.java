package com.parse;

/**
 * Background task that fetches the controller's data through fetch(false). Its callback gets a
 * null result, plus any ParseException.
 */
class RefreshTask extends CallbackTask {

	final ObjectController controller;

	RefreshTask(ObjectController controller, ParseCallback2 callback) {
		super(callback);
		this.controller = controller;
	}

    @Override
    public Object compute() throws ParseException {
        return this.refreshObject();
    }

	public Void refreshObject() throws ParseException {
		controller.fetch(false);

		return null;
	}
}
