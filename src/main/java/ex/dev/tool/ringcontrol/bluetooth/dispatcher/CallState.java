/*
 * Counts requests, responses and failures for a batch of calls, and compares them to tell when the
 * batch has settled.
 */
package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

public class CallState {
    int request = 0;
    int response = 0;
    int fail = 0;

    public CallState() {
        this.request = 0;
        this.response = 0;
        this.fail = 0;
    }

    public CallState(int request) {
        this.request = request;
        this.response = 0;
        this.fail = 0;
    }

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public void setRequestPlus(){
        this.request++;
    }

    public void setResponsePlus(){
        this.response++;
    }

    public void setFailPlus(){this.fail++;}

    /**
     * Failures are ignored here: request 3, response 2, fail 1 gives false.
     */
    public boolean isEqualCallState() {
        return this.request == this.response;
    }
    /**
     * Failures count as settled: request 3, response 2, fail 1 gives 3 == 2 + 1, true.
     */
    public boolean isEqualCallStateContainsFail() {
        return this.request == (this.response + this.fail);
    }
}
