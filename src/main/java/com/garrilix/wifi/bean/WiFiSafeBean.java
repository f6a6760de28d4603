package com.garrilix.wifi.bean;

import java.util.List;

/**
 * The server's check items: a list of SafeDataBean read by position (0 scanning, 1 risk, 2 safe
 * after a repair, 3 safe), the first holding the items that are checked.
 */
public class WiFiSafeBean {

    public static class SafeDataBean {
        private String title;
        private String btn_text;
        private List<SafeListBean> list;

        public String getTitle() {
            return title;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public List<SafeListBean> getList() {
            return list;
        }
    }

    public static class SafeListBean {
        private String title;
        private boolean status;
        private String status_text;
        private int loadTime;

        public String getTitle() {
            return title;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }

        public int getLoadTime() {
            return loadTime;
        }

        public void setLoadTime(int loadTime) {
            this.loadTime = loadTime;
        }
    }
}
