/*
 * Holds one text value, the content string that the detail screen displays.
 */
package com.velvafen.jipinqiushi.chanping;

public class CPInfo {
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
