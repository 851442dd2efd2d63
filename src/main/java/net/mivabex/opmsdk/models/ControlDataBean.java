/*
 * Holds an int imagePath, a checkName string, an isShow flag and an int state, with getters,
 * setters and a toString that prints all four.
 */
package net.mivabex.opmsdk.models;

public class ControlDataBean {
    /**
     * imagePath is an int rather than a path string, passed through unchanged.
     */
    private int imagePath;
    private String checkName;
    private boolean isShow;
    private int state;

    @Override
    public String toString() {
        // Prints the boolean and the int imagePath inside single quotes like strings, for example
        // isShow='true', imagePath='5', while state stays unquoted.
        return "ControlDataBean{" +
                "checkName='" + checkName + '\'' +
                ", isShow='" + isShow + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", state=" + state +
                '}';
    }

    public String getCheckName() {
        return checkName;
    }

    public int getImagePath() {
        return imagePath;
    }

    public int getState() {
        return state;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public void setImagePath(int imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The setter is setShow and the getter isShow, so by bean naming the boolean property is show,
     * not isShow.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    public void setState(int state) {
        this.state = state;
    }
}
