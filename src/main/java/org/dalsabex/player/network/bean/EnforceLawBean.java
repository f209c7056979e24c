/*
 * Holds the reply of the enforcement capture request: a status code, a message and a data block
 * whose picUrl gives the captured picture.
 */
package org.dalsabex.player.network.bean;

// 执法拍摄接口返回, code "0"为成功
public class EnforceLawBean {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
