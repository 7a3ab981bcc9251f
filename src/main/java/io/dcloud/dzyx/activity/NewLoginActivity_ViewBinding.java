/*
 * Wires NewLoginActivity's login screen views and clicks to the activity. The constructor finds
 * the phone and password EditTexts and the login Button by id and stores them on the target. It
 * attaches debounced click listeners to the login button and to the register and forgot-password
 * texts, and all three call the target's onViewClicked. unbind reverses this by nulling the fields
 * and listeners, and it works only once.
 */
package io.dcloud.dzyx.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.dcloud.dzyx.R;

public class NewLoginActivity_ViewBinding<T extends NewLoginActivity> implements Unbinder {
    protected T target;

    /**
     * These are kept so unbind can detach the listeners; the register and forgot-password views
     * have no field on the target, so these are their only handles.
     */
    private View viewButtonLogin;
    private View viewTextToregister;
    private View viewTextForgetpwd;

    @UiThread
    public NewLoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
        target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
        View view;
        // findRequiredView throws if the id is absent from source, and the description string is
        // used in that error message.
        view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'onViewClicked'");
        target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", Button.class);
        viewButtonLogin = view;
        // The debouncing listener suppresses rapid repeated clicks before they reach doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // All three views share one handler, which receives the clicked view.
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_toregister, "method 'onViewClicked'");
        viewTextToregister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_forgetpwd, "method 'onViewClicked'");
        viewTextForgetpwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editPhone = null;
        target.editPassword = null;
        target.buttonLogin = null;

        // The listener is cleared before the reference is dropped, because the anonymous listener
        // holds the target.
        viewButtonLogin.setOnClickListener(null);
        viewButtonLogin = null;
        viewTextToregister.setOnClickListener(null);
        viewTextToregister = null;
        viewTextForgetpwd.setOnClickListener(null);
        viewTextForgetpwd = null;

        this.target = null;
    }
}
