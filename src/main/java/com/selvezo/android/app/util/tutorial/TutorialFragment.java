/*
 * Shows queued tutorial steps one at a time in a full-screen transparent dialog, whose
 * PunchedOverlay circles each step's target view in the host activity. TutorialBuilder drops steps
 * whose key hash is already stored in AppPreferences, then shows the fragment. After that, every
 * global layout of the activity window calls updateOverlay, which finds the current step's view,
 * positions the hole and text, and shows or hides the dialog. A click passes the current step and
 * saves its key hash, and the fragment dismisses itself once no steps remain.
 */
package com.selvezo.android.app.util.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.util.AppPreferences;

import java.util.ArrayList;

/**
 * A one-time, context-oriented tutorial.
 *
 * Steps are represented as a transparent view with a round hole placed on top of the target.
 * To start the tutorial, use the TutorialBuilder convenience class.
 *
 * Previously shown steps are tracked by key, and will not be shown again when rebuilt.
 */
public class TutorialFragment extends DialogFragment 
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Queue of steps still to show; the head, at STEP_INDEX 0, is always the current step.
     */
    private ArrayList<TutorialStep> steps;
    /**
     * Hash codes of keys already passed. It starts from the stored preference list, grows as steps
     * are passed, and is saved in full on each advance.
     */
    private ArrayList<Integer> passedSteps;
    /**
     * Root view of the activity window, set in onAttach; target views are searched and layout
     * changes observed through it.
     */
    private View decorView;
    private LinearLayout contentView;
    private PunchedOverlay overlay;
    private TextView textView;
    private TutorialListener listener;
    /**
     * False while paused, which makes canShowStep refuse every step.
     */
    private boolean enabled = true;

    /**
     * Creates a TutorialFragment instance with the given parameters.
     *
     * @param steps steps list to show
     * @param passedSteps passed steps list to skip
     * @return Instance of TutorialFragment.
     */
    private static TutorialFragment newInstance(ArrayList<TutorialStep> steps, ArrayList<Integer> passedSteps) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STEPS_EXTRA, steps);
        bundle.putIntegerArrayList(PASSED_STEPS_EXTRA, passedSteps);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        decorView = activity.getWindow().getDecorView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If BundleCache returns a bundle for this key, the lists come from there, as stored by
        // onSaveInstanceState; otherwise they come from the arguments set by newInstance.
        Bundle savedState = BundleCache.getInstance().getBundleIfProvided(BUNDLE_EXTRA, savedInstanceState);
        if (savedState == null) {
            steps = getArguments().getParcelableArrayList(STEPS_EXTRA);
            passedSteps = getArguments().getIntegerArrayList(PASSED_STEPS_EXTRA);
        } else {
            steps = savedState.getParcelableArrayList(STEPS_EXTRA);
            passedSteps = savedState.getIntegerArrayList(PASSED_STEPS_EXTRA);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No dimming and a transparent background let the activity show through, so only the
        // overlay darkens it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        overlay = (PunchedOverlay) view.findViewById(R.id.overlay);
        // Both the overlay and the Next button advance the tutorial through onClick.
        overlay.setOnClickListener(this);
        ((Button) view.findViewById(R.id.buttonNext)).setOnClickListener(this);
        textView = (TextView) view.findViewById(R.id.tutorialTextView);
        contentView = (LinearLayout) view.findViewById(R.id.contentView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass writes into a separate bundle, which goes to BundleCache together with
        // both lists; outState is left untouched here.
        Bundle bundle = new Bundle();
        super.onSaveInstanceState(bundle);
        bundle.putIntegerArrayList(PASSED_STEPS_EXTRA, passedSteps);
        bundle.putParcelableArrayList(STEPS_EXTRA, steps);
        BundleCache.getInstance().putBundle(BUNDLE_EXTRA, bundle);
    }

    /**
     * Pauses the tutorial until resumeTutorial is called.
     */
    public void pauseTutorial() {
        enabled = false;
        if (isAdded()) {
            unregisterLayoutListener();
            // With enabled false, updateOverlay stops the pulse and hides the dialog;
            // unregistering first keeps later layout passes from showing it again.
            updateOverlay();
        }
    }

    /**
     * Resumes a tutorial that was previously paused.
     */
    public void resumeTutorial() {
        enabled = true;
        if (isAdded()) {
            registerLayoutListener();
            updateOverlay();
        }
    }

    /**
     * The listener may be assigned to be notified when a step has been shown.
     *
     * @param listener listener
     */
    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    /**
     * A convenience class for building context tutorials.
     */
    public static class TutorialBuilder {

        private final FragmentActivity activity;
        private final ArrayList<TutorialStep> steps = new ArrayList<>();
        /**
         * Key hashes added in this build, so a second step with the same key is skipped.
         */
        private final ArrayList<Integer> newOverlaySteps = new ArrayList<>();
        private ArrayList<Integer> seenSteps = new ArrayList<>();

        /**
         * Creates a new tutorial builder.
         *
         * @param fragmentActivity calling activity holding the tutorial views.
         */
        public TutorialBuilder(FragmentActivity fragmentActivity) {
            this.activity = fragmentActivity;
            // Previously passed keys, as hash codes, replace the empty list created above.
            seenSteps = AppPreferences.getInstance().getTutorialKeys();
        }

        /**
         * Adds a step to the tutorial if it has not been added before.
         *
         * @param viewId ID of the target view for this step.
         * @param text Text to be displayed as the step description.
         * @param key Key to identify the step. Used to determine if the step has been previously shown.
         * @return The updated builder is returned to allow chaining calls.
         */
        public TutorialBuilder addStepWithViewId(int viewId, CharSequence text, String key) {
            // Keys are compared only by String.hashCode, so two different keys with equal hashes
            // count as one step.
            if (isNewKey(key)) {
                TutorialStep step = new TutorialStep(viewId, text, key);
                addStepEntry(step);
            }
            return this;
        }

        public TutorialBuilder addStepWithTag(String viewTag, CharSequence text, String key) {
            if (isNewKey(key)) {
                TutorialStep step = new TutorialStep(viewTag, text, key);
                addStepEntry(step);
            }
            return this;
        }

        /**
         * Builds the tutorial fragment and shows it.
         * @return the new tutorial
         */
        public TutorialFragment show() {
            TutorialFragment nextTutorial = null;
            // With no new steps, nothing is shown and null is returned, so callers must check the
            // result before using it.
            if (steps.size() > 0) {
                // seenSteps becomes the fragment's passed list, so each later save keeps the old
                // keys together with the new ones.
                nextTutorial = newInstance(steps, seenSteps);
                nextTutorial.show(activity.getSupportFragmentManager(), BUNDLE_EXTRA);
            }
            return nextTutorial;
        }

        private void addStepEntry(TutorialStep step) {
            steps.add(step);
            recordKey(step);
        }

        private void recordKey(TutorialStep step) {
            newOverlaySteps.add(step.getKey().hashCode());
        }

        private boolean isNewKey(String key) {
            final int hash = key.hashCode();
            return (!seenSteps.contains(hash)) && (!newOverlaySteps.contains(hash));
        }
    }

    @Override
    public void onClick(View v) {
        advanceStep();
        // After the head is removed, updateOverlay either shows the next step or, if none remain,
        // dismisses the fragment.
        updateOverlay();
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the activity window, so the hole follows the target as it
        // moves, appears or disappears.
        updateOverlay();
    }

    private void advanceStep() {
        if (steps.size() > 0) {
            TutorialStep currentStep = steps.get(STEP_INDEX);
            // The hash is recorded and saved before the step is dropped, so a later
            // TutorialBuilder never offers a passed step again.
            passedSteps.add(currentStep.getKey().hashCode());
            
            if (listener != null) {
                listener.onStepShown(currentStep.getKey());
            }
            AppPreferences.getInstance().saveTutorialKeys(passedSteps);
            steps.remove(STEP_INDEX);
        }
    }

    private void updateOverlay() {
        Dialog dialog = getDialog();

        // canShowStep also positions the overlay, and dismisses the fragment when the queue is
        // empty, so it must run before the dialog is shown or hidden.
        if (canShowStep()) {
            overlay.startPulse();
            if (dialog != null) {
                dialog.show();
            }
        } else {
            overlay.stopPulse();
            if (dialog != null) {
                // hide keeps the fragment alive while the target is missing or the tutorial is
                // paused, so a later layout pass can bring it back.
                dialog.hide();
            }
        }
    }

    private boolean canShowStep() {
        if (steps.size() > 0) {
            if (enabled) {
                TutorialStep currentStep = steps.get(STEP_INDEX);
                View view = findStepView(currentStep);

                // A target that is missing, not VISIBLE, or has its centre outside the overlay
                // keeps the step waiting instead of skipping it.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    int[] target = computeTargetCenter(view);
                    if (isTargetOnScreen(target)) {
                        positionOverlay(currentStep, target);
                        return true;
                    }
                }
            }
        } else {
            // no more steps
            dismiss();
        }

        return false;
    }

    private View findStepView(TutorialStep currentStep) {
        final int viewId = currentStep.getViewId();
        // Steps built with a tag carry id -1, which sends them to the tag lookup; any id of 0 or
        // below does the same.
        return viewId > 0 ? decorView.findViewById(viewId) : decorView.findViewWithTag(currentStep.getViewTag());
    }

    private void positionOverlay(TutorialStep currentStep, int[] target) {
        overlay.setCirclePosition(target);
        textView.setText(currentStep.getText());
        // Puts the text box in the half away from the target: a centre at y 282 in a content view
        // 1600 pixels high is in the top half, so the text goes to the bottom.
        if (target[1] < contentView.getHeight() / 2) {
            contentView.setGravity(Gravity.BOTTOM);
        } else {
            contentView.setGravity(Gravity.TOP);
        }
    }

    private boolean isTargetOnScreen(int[] target) {
        int x = target[0];
        int y = target[1];

        // Only the centre is checked, edges included, so a target that is half off screen still
        // counts as shown.
        return x >= 0 && x <= overlay.getWidth() &&
               y >= 0 && y <= overlay.getHeight();
    }

    private int[] computeTargetCenter(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x = location[0] + view.getWidth() / 2;
        int y = location[1] + view.getHeight() / 2;

        // additional padding from the status bar
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // y is moved up by the top of the visible frame, such as the status bar height, to line up
        // with the full-screen overlay.
        y -= frame.top;

        int maxSize = Math.max(view.getWidth(), view.getHeight());
        // The radius is the larger side divided by 1.5. A 120x60 view at (100, 300) with a frame
        // top of 48 gives centre (160, 282) and radius 80, which PunchedOverlay then clamps to
        // 50..150.
        int radius = (int) (maxSize / 1.5);

        return new int[] { x, y, radius };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts in onResume and stops in onStop, so layout changes while the fragment
        // is stopped do not touch the dialog.
        registerLayoutListener();
    }

    @Override
    public void onStop() {
        unregisterLayoutListener();
        super.onStop();
    }

    void registerLayoutListener() {
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
            observer.addOnGlobalLayoutListener(this);
        }
    }

    void unregisterLayoutListener() {
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
        }
    }

    private static final String PASSED_STEPS_EXTRA = "PASSED_TUTO_STEPS";
    private static final String STEPS_EXTRA = "EXTRA_TUTO_STEPS";
    private static final int STEP_INDEX = 0;
    private static final String BUNDLE_EXTRA = "TUTORIAL_FRAGMENT";

    public interface TutorialListener {
        public void onStepShown(String key);
    }
}
