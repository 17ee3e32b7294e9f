/*
 * Shows a dialog fragment with a title, a message, optional images and one or two buttons, and
 * records a per-app-version "don't show again" mark in the activity's SharedPreferences.
 * newInstance stores the title and message as arguments, sets the static appVersion and resets the
 * static showCount. setKeyAndImages and setHideFirstButton configure the dialog before
 * showIfNeeded decides whether to show it and stores the mark. onCreate reads the arguments, and
 * onCreateView builds the views. The static fields are shared by all instances, so the latest
 * newInstance call sets them.
 */
package ralnetia.kr.alltourmap.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.util.StringUtils;

// custom alert confirm dialog
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Written by newInstance and read by showIfNeeded and onClick, for whichever instance is
     * current.
     */
    private static String appVersion;

    private String title;
    private String message;
    AppCompatActivity activity;
    private String noViewKey = "";
    private ArrayList<Integer> imageIds = new ArrayList<>();
    private Boolean dismissed = false;
    /**
     * Starts at -1, newInstance sets it to 0, and each showIfNeeded call adds one. Only the first
     * call after newInstance can show a non-forced dialog.
     */
    private static int showCount = -1;
    private boolean hideFirstButton = false;

    public ConfirmDialog() {}

    private void addImages(View view) {
        LinearLayout images = view.findViewById(R.id.dialog_confirm_layout);
        // One ImageView per resource id is added: full width, height from content, 5dp padding on
        // every side, and bounds adjusted to the image.
        for (int i = 0; i < imageIds.size(); i++) {
            ImageView imageView = new ImageView(view.getContext());
            imageView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.padding5dp),
                    getResources().getDimensionPixelSize(R.dimen.padding5dp),
                    getResources().getDimensionPixelSize(R.dimen.padding5dp),
                    getResources().getDimensionPixelSize(R.dimen.padding5dp)
            );
            imageView.setImageResource(imageIds.get(i));
            imageView.setAdjustViewBounds(true);
            images.addView(imageView);
        }
    }

    private void closeDialog() {
        dismiss();
    }

    public static ConfirmDialog newInstance(String _title, String _msg, String _versionCode) {
        Bundle args = new Bundle();
        args.putString("dialog_main_title", _title);
        args.putString("dialog_main_msg", _msg);

        // The last dot-separated part is replaced by 0: "2.3.7" splits into 2, 3, 7 and gives
        // "2.3.0". A code with no dot, such as "5", gives "0".
        String[] tmp = _versionCode.split("\\.");
        appVersion = "";
        for (int i = 0; i < tmp.length - 1; i++) {
            appVersion += tmp[i] + ".";
        }
        appVersion = appVersion + "0";
        showCount = 0;

        ConfirmDialog diag = new ConfirmDialog();
        diag.setArguments(args);
        return diag;
    }

    /**
     * Storing an empty key turns off the preference write in showIfNeeded and selects the
     * timestamp bars in onCreateView.
     */
    public ConfirmDialog setKeyAndImages(String _key, ArrayList<Integer> _imageIds) {
        noViewKey = _key;
        imageIds = _imageIds;
        return this;
    }

    public ConfirmDialog setHideFirstButton(boolean _hide) {
        hideFirstButton = _hide;
        return this;
    }

    public void showIfNeeded(AppCompatActivity _current, AppCompatActivity _activity, String _name, int _callingId) {
        activity = _current;
        SharedPreferences preference = _current.getPreferences(Context.MODE_PRIVATE);

        // For key intro the preference name is _NoViewintro. If it already holds the current
        // appVersion, the dialog counts as dismissed.
        String dlogName = "_NoView" + noViewKey;
        if (StringUtils.equalsContent(preference.getString(dlogName, "-"), appVersion)) {
            dismissed = true;
        }

        // && binds tighter than ||, so callingId 1 forces the dialog to show; otherwise it shows
        // only when not dismissed and showCount is 0.
        if (_callingId == 1 || !dismissed && showCount == 0) {
            show(_activity.getSupportFragmentManager(), _name);
        }

        // The mark is written whenever a non-empty key is not yet dismissed for this version, so
        // the next call with the same version finds it and skips the dialog.
        if (noViewKey != null && !StringUtils.equalsContent(noViewKey, "") && !dismissed) {
            SharedPreferences.Editor pref = preference.edit();
            pref.putString(dlogName, appVersion);
            pref.commit();
        }

        showCount++;
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.dialog_confirm_btn1:
                // The first button stores appVersion under the bare _NoView name, without the key
                // suffix, and then falls through to close like the second button.
                SharedPreferences preference = requireActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor pref = preference.edit();
                pref.putString("_NoView", appVersion);
                pref.commit();
                // falls through

            case R.id.dialog_confirm_btn2:
                activity = null;
                closeDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("dialog_main_title");
            message = getArguments().getString("dialog_main_msg");
        }
        // The dialog uses no title bar and the light Holo theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup _container, Bundle _savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_custom_dialog, _container, false);
        ((TextView) rootView.findViewById(R.id.dialog_confirm_title)).setText(title);
        addImages(rootView);

        // 타임스탬프 값으로 메시지 위아래의 표시줄을 구성
        MyApplication.instance.isDataReady();
        // The last decimal digit and the value divided by ten, truncated, set how many characters
        // of each 21-character line turn to '-'. For timestamp 23, two characters from the left
        // and three from the right change, giving --********|*******---.
        long digits1 = MyApplication.instance.getFirstTimestamp() % 10;
        long per1 = (long)(MyApplication.instance.getFirstTimestamp() * 0.1);
        long digits2 = MyApplication.instance.getLatestTimestamp() % 10;
        long per2 = (long)(MyApplication.instance.getLatestTimestamp() * 0.1);
        if (noViewKey == null || StringUtils.equalsContent(noViewKey, "")) {
            StringBuffer upperLine =
                    new StringBuffer(
                            "**********" +
                                    "|" +
                                    "**********");
            StringBuffer lowerLine =
                    new StringBuffer(
                            "**********" +
                                    "|" +
                                    "**********");
            // Once a count passes the line length, setCharAt throws. The exception is swallowed,
            // leaving the remaining loops unrun and the lines as far as they were rewritten.
            try {
                for (long i = 0; i < per1; i++) {
                    upperLine.setCharAt((int)i, '-');
                }
                for (long i = 0; i < digits1; i++) {
                    upperLine.setCharAt(upperLine.length() - 1 - (int)i, '-');
                }
                for (int i = 0; i < per2; i++) {
                    lowerLine.setCharAt(i, '-');
                }
                for (long i = 0; i < digits2; i++) {
                    lowerLine.setCharAt(lowerLine.length() - 1 - (int)i, '-');
                }
            } catch (Exception e) {
                // 무시
            }
            // When featureEnabled is set, an o is added after the upper line.
            if (MyApplication.instance.featureEnabled) {
                upperLine.append("o");
            }

            TextView dialogMessage = rootView.findViewById(R.id.dialog_confirm_msg);
            // The message is placed between the two lines. Dialogs with a key skip the lines and
            // hide an empty message.
            StringBuffer finalText = new StringBuffer(upperLine + "\n" + message + "\n" + lowerLine);
            dialogMessage.setText(finalText);
        } else {
            if (StringUtils.equalsContent(message, "")) {
                ((TextView) rootView.findViewById(R.id.dialog_confirm_msg)).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.dialog_confirm_msg)).setText(message);
            }
        }
        // set scrollable
        ((TextView) rootView.findViewById(R.id.dialog_confirm_msg)).
                setMovementMethod(new ScrollingMovementMethod());

        // set OnClickListeners
        if(hideFirstButton) {
            // A hidden first button gets no listener, so only the second button can close the
            // dialog.
            rootView.findViewById(R.id.dialog_confirm_btn1).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.dialog_confirm_btn1).setOnClickListener(this);
        }
        rootView.findViewById(R.id.dialog_confirm_btn2).setOnClickListener(this);

        // getDialog is set once the fragment is shown as a dialog. The transparent window lets the
        // layout's own background show, and touches outside do not cancel.
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return rootView;
    }

}
