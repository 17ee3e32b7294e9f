/*
 * Shows a full-screen "searching" dialog that cannot be cancelled, counts down seconds from the
 * AD_Time integer resource, can hold an ad in a placeholder, and finally swaps its progress view
 * for a confirm button. onCreateView binds the views, sets the static flags, seeds the countdown
 * and starts it. A Runnable lowers remainingTime once per tick and messages a Handler, which
 * either schedules the next tick, finishes, or tries an interstitial. The static fields current
 * and showing are shared with the rest of the app and are reset on every dismiss path and in
 * onDestroy.
 */
package ralnetia.kr.alltourmap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import ralnetia.kr.alltourmap.ads.InterstitialAdManager;

public class SearchingAdDialog extends DialogFragment
    implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Set only when the dialog is built with an ad, and cleared again on dismissal and
     * destruction.
     */
    public static SearchingAdDialog current;
    /**
     * True from onCreateView until dismissal; the tick handler checks it so the countdown stops
     * once the dialog is gone.
     */
    public static boolean showing;
    private boolean withAd = false;
    /**
     * Value returned by updateViewState; 0 means none yet, so each tick retries, and 3 caps the
     * remaining wait at 2 seconds.
     */
    private int adType = 0;
    /**
     * Seconds left; seeded from AD_Time in onCreateView and lowered once per tick.
     */
    private int remainingTime = 0;
    /**
     * Counts onDismiss calls so that the host activity is told only once; reset to 0 in
     * onCreateView.
     */
    private int dismissCount = 0;
    private FrameLayout adPlaceholder = null;
    private LinearLayout progressLayout = null;
    private Button confirmButton = null;
    private TextView statusText = null;

    private Handler tickHandler;

    private Runnable tickRunnable;

    public static SearchingAdDialog newInstance(boolean bWithAd) {
        SearchingAdDialog searchingAdDialog = new SearchingAdDialog();
        searchingAdDialog.withAd = bWithAd;
        return searchingAdDialog;
    }

    // Counts down once per second; when done, tries to show an ad and then reveals the confirm button.
    private void startCountdown() {
        this.tickHandler =
                new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        // Checked first: if the current view is active or the dialog is no longer
                        // showing, tab 1 is selected and no further tick is scheduled, and the
                        // button appears only if the dialog is still up.
                        if (MyApplication.instance.isCurrentViewActive() || !showing) {
                            MyApplication.instance.setSelectedTab(1);
                            if (showing) {
                                showDone();
                                return;
                            }
                            return;
                        }
                        // The loop is runnable, then message, then runnable one second later,
                        // until remainingTime reaches 0.
                        if (remainingTime > 0) {
                            tickHandler.postDelayed(tickRunnable, 1000L);
                            return;
                        }
                        // Without an ad, the end of the countdown reveals the button and closes
                        // the dialog straight away.
                        if (!withAd) {
                            showDone();
                            dismissAllowingStateLoss();
                            return;
                        }
                        MyApplication.instance.setSelectedTab(1);
                        // If any of these holds, the interstitial is skipped and the button is
                        // shown.
                        if (MyApplication.isBeforeExpiry()
                            || MyApplication.instance.isDataReady()
                            || MyApplication.instance.isCurrentViewLoaded()) {
                            showDone();
                            return;
                        }
                        InterstitialAdManager interstitialAdManager = MyApplication.instance.viewState;
                        // showState moves from 1, set in onCreateView, to 2 before the
                        // interstitial is tried; if showAd returns true, the button stays hidden
                        // here.
                        interstitialAdManager.showState = 2;
                        if (interstitialAdManager.showAd(getActivity())) {
                            return;
                        }
                        showDone();
                    }
                };
        this.tickRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        if (withAd && adType == 0) {
                            adType = MyApplication.instance.updateViewState(adPlaceholder);
                        }
                        // The clamp only applies from the second tick on, because remainingTime
                        // starts equal to AD_Time. Example with AD_Time 10 and an ad of type 3:
                        // tick 1 goes 10 to 9, tick 2 clamps 9 to 2 and then drops it to 1, and
                        // tick 3 drops it to 0, so the handler finishes. Without an ad, tick 2
                        // sets it to 1 and drops it to 0.
                        if (remainingTime < MyApplication.instance.getResources().getInteger(R.integer.AD_Time) && MyApplication.instance.getMapRegion() != 0) {
                            if (!withAd) {
                                remainingTime = 1;
                            } else if (3 == adType) {
                                if (2 < remainingTime) {
                                    remainingTime = 2;
                                }
                            } else if (5 < remainingTime) {
                                remainingTime = 5;
                            }
                        }
                        // The decrement comes after the clamp, so the handler sees the final
                        // value.
                        remainingTime--;
                        tickHandler.sendEmptyMessage(0);
                    }
                };
        this.tickHandler.postDelayed(this.tickRunnable, 1000L);
    }

    @Override // androidx.fragment.app.DialogFragment
    public void dismiss() {
        // Clears the shared static state and view references before the framework dismissal;
        // onDestroy repeats the same resets.
        showing = false;
        progressLayout = null;
        confirmButton = null;
        statusText = null;
        current = null;
        withAd = false;
        super.dismiss();
    }

    @Override // androidx.fragment.app.DialogFragment
    public void dismissAllowingStateLoss() {
        // Same resets as dismiss; the no-ad countdown ends through this path.
        showing = false;
        progressLayout = null;
        confirmButton = null;
        statusText = null;
        current = null;
        withAd = false;
        super.dismissAllowingStateLoss();
    }

    /**
     * Needs the views bound in onCreateView.
     */
    public void showDone() {
        this.confirmButton.setVisibility(View.VISIBLE);
        this.progressLayout.setVisibility(View.GONE);
        this.statusText.setText("완료");
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling is turned off in onCreateView, but any cancel still arrives routes through
        // dismiss so the static state is reset.
        super.onCancel(dialogInterface);
        dismiss();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Clicks do nothing until the countdown has revealed the button.
        if (this.confirmButton.getVisibility() == View.VISIBLE) {
            dismiss();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Translucent fullscreen dialog with no title bar
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style
                             .Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 레이아웃 파일(searching_ad)을 인플레이션하여 View 객체 생성
        final View rootView = inflater.inflate(R.layout.searching_ad, container, false);

        adPlaceholder = rootView.findViewById(R.id.fl_adplaceholder);
        statusText = rootView.findViewById(R.id.textView);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        confirmButton = rootView.findViewById(R.id.dialog_confirm_btn1);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        // Marks the ad state as 1 for this dialog; the tick handler raises it to 2 before an
        // interstitial.
        MyApplication.instance.viewState.showState = 1;
        dismissCount = 0;
        // Only dialogs with an ad register as current and fill the placeholder; the others hide
        // it.
        if(withAd) {
            current = this;
            adType = MyApplication.instance.updateViewState(adPlaceholder);
        } else {
            adPlaceholder.setVisibility(View.GONE);
        }

        Dialog dialog = getDialog();
        // Together with setCancelable(false), neither touches outside nor back can close the
        // dialog; key events go to onKey instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);

        this.setCancelable(false);
        statusText.setText(MyApplication.featureEnabled ? "검색 중...o" : "검색 중...");
        showing = true;
        // Must be set before startCountdown, whose first tick compares it with AD_Time.
        remainingTime = getResources().getInteger(R.integer.AD_Time);

        startCountdown();

        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Ends this dialog's countdown, so that it never ticks into the next dialog's.
        if (tickHandler != null) tickHandler.removeCallbacksAndMessages(null);
        showing = false;
        progressLayout = null;
        confirmButton = null;
        statusText = null;
        current = null;
        withAd = false;
        // After the local cleanup, the app refreshes its main view and resets its current view.
        MyApplication.instance.refreshMainView();
        MyApplication.instance.resetCurrentView();
        super.onDestroy();
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Only the first dismissal is forwarded, and only if the activity implements the dismiss
        // listener.
        if (0 == dismissCount) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialogInterface);
            }
        }
        dismissCount++;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Only key-up events are passed to the app's key handler; a true result consumes the key.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (MyApplication.keyHandler.handleKeyUp(
                        (AppCompatActivity)getActivity(),
                        keyEvent.getKeyCode(), keyEvent)) {
                return true;
            }
        }
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // If the current view is already ready when the dialog resumes, the dialog closes at once.
        if (MyApplication.instance.isCurrentViewReady()) {
            dismiss();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
    }
}
