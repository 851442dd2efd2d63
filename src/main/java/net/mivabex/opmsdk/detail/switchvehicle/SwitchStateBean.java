/*
 * Mutable row pairing a check name with an integer state, which the power-on dialog updates from
 * each status poll.
 */
package net.mivabex.opmsdk.detail.switchvehicle;

public class SwitchStateBean {
    public String checkName;

    public int state = -1;

    public String getCheckName() {
        return checkName;
    }

    public int getState() {
        return state;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public void setState(int state) {
        this.state = state;
    }
}
