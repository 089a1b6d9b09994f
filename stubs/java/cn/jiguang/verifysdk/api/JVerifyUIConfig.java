/*
 * Stand-in for the JVerification (Jiguang) one-tap login SDK, which is not served here.
 * cn.jiguang.verifysdk.api.JVerifyUIConfig: how the SDK's login page would look (colours, sizes,
 * texts, the agreement links, the app's own added views), as QuickLoginActivity sets it. The page
 * itself never opens here, so nothing of it is kept.
 */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

public class JVerifyUIConfig {
    private JVerifyUIConfig() {
    }

    public static class Builder {
        /**
         * Like every setter here, this ignores its value and returns the same builder, so the
         * app's chained setup runs but changes nothing; the SDK's own builder keeps these settings
         * for its login page.
         */
        public Builder setPrivacyNavColor(int value) {
            return this;
        }

        public Builder setPrivacyNavTitleTextColor(int value) {
            return this;
        }

        public Builder setPrivacyNavTitleTextSize(int value) {
            return this;
        }

        public Builder setPrivacyNavReturnBtn(View value) {
            return this;
        }

        public Builder setPrivacyStatusBarColorWithNav(boolean value) {
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            return this;
        }

        public Builder setSloganTextSize(int value) {
            return this;
        }

        public Builder setSloganTextColor(int value) {
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            return this;
        }

        public Builder setNumberFieldHeight(int value) {
            return this;
        }

        public Builder setNumberColor(int value) {
            return this;
        }

        public Builder setNavColor(int value) {
            return this;
        }

        public Builder setNavTransparent(boolean value) {
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            return this;
        }

        public Builder setLogBtnText(String value) {
            return this;
        }

        public Builder setLogBtnTextSize(int value) {
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int value) {
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            return this;
        }

        public Builder setPrivacyOffsetX(int value) {
            return this;
        }

        public Builder setPrivacyTextWidth(int value) {
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean value) {
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean value) {
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            return this;
        }

        public Builder setNeedStartAnim(boolean value) {
            return this;
        }

        public Builder setNeedCloseAnim(boolean value) {
            return this;
        }

        public Builder setPrivacyText(String beforeText, String middleText, String joinText, String afterText) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            return this;
        }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
