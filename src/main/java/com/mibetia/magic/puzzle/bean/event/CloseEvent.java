/*
 * Bus event carrying a boxed Boolean close flag; JsCallObj posts it with true under
 * Constants.closeEvent.
 */
package com.mibetia.magic.puzzle.bean.event;

public class CloseEvent {
    public CloseEvent(Boolean isClose) {
        this.close = isClose;
    }

    private Boolean close;

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }
}
