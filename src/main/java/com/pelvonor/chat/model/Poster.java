/*
 * Holds a poster's text content together with layout values: overall width and height, QR code
 * position, size and color, invitation code position, and text width, height, size, color, wording
 * and a multi-line switch. Poster and its nested LocaltionDetail are both Serializable, and the
 * layout object is reached only through getLocaltion_detail.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Poster implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private LocaltionDetail localtion_detail;

    public LocaltionDetail getLocaltion_detail() {
        return localtion_detail;
    }

    public void setLocaltion_detail(LocaltionDetail localtion_detail) {
        this.localtion_detail = localtion_detail;
    }

    /**
     * Non-static inner class, so each instance keeps a hidden reference to a Poster. It must be
     * created through an existing Poster, and serializing it also writes that Poster.
     */
    public class LocaltionDetail implements Serializable{

        /**
         * Integer positions and sizes are stored exactly as given, with no bounds or unit checks.
         */
        private int W;
        private int H;
        private int QrCodeX;
        private int QrCodeY;
        private int QrCodeSize;

        private int InvitationCodeX;

        private int InvitationCodeY;

        /**
         * Colors are kept as Strings rather than parsed ints, so whatever format a reader expects
         * must be handled where they are used.
         */
        private String QrCodeColor;

        private int TextWidth;

        private String TextColor;

        private int TextSize;

        private String CodeText;

        private int TextHeight;

        /**
         * Because this field is boolean, its getter is named isMultiLine rather than getMultiLine.
         */
        private boolean MultiLine;

        public int getQrCodeSize() {
            return QrCodeSize;
        }

        /**
         * Field names begin with a capital and parameters with lower case, so this bare assignment
         * reaches the field without a this prefix.
         */
        public void setQrCodeSize(int qrCodeSize) {
            QrCodeSize = qrCodeSize;
        }

        public int getQrCodeY() {
            return QrCodeY;
        }

        public void setQrCodeY(int qrCodeY) {
            QrCodeY = qrCodeY;
        }

        public int getQrCodeX() {
            return QrCodeX;
        }

        public void setQrCodeX(int qrCodeX) {
            QrCodeX = qrCodeX;
        }

        public int getW() {
            return W;
        }

        public void setW(int w) {
            W = w;
        }

        public int getH() {
            return H;
        }

        public void setH(int h) {
            H = h;
        }

        public int getInvitationCodeX() {
            return InvitationCodeX;
        }

        public void setInvitationCodeX(int invitationCodeX) {
            InvitationCodeX = invitationCodeX;
        }

        public int getInvitationCodeY() {
            return InvitationCodeY;
        }

        public void setInvitationCodeY(int invitationCodeY) {
            InvitationCodeY = invitationCodeY;
        }

        public String getTextColor() {
            return TextColor;
        }

        public void setTextColor(String textColor) {
            TextColor = textColor;
        }

        public int getTextSize() {
            return TextSize;
        }

        public void setTextSize(int textSize) {
            TextSize = textSize;
        }

        public int getTextHeight() {
            return TextHeight;
        }

        public void setTextHeight(int textHeight) {
            TextHeight = textHeight;
        }

        public int getTextWidth() {
            return TextWidth;
        }

        public void setTextWidth(int textWidth) {
            TextWidth = textWidth;
        }

        public String getCodeText() {
            return CodeText;
        }

        public void setCodeText(String codeText) {
            CodeText = codeText;
        }

        public boolean isMultiLine() {
            return MultiLine;
        }

        public void setMultiLine(boolean multiLine) {
            MultiLine = multiLine;
        }

        public String getQrCodeColor() {
            return QrCodeColor;
        }

        public void setQrCodeColor(String qrCodeColor) {
            QrCodeColor = qrCodeColor;
        }
    }

}
