/*
 * Fragments reach the activity helpers through their host. Registrations follow the fragment's
 * view rather than the fragment itself, so they start and end with each view it creates.
 */
package com.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.http.JsonResult;
import com.library.widget.TipLayout;
import com.melbelia.kinshipmachine.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.Observable;

/**
 * Base of the fragments, mirroring BaseActivity: the view is inflated and bound in onCreateView;
 * once it is in place (onViewCreated) EventBus is registered when asked, then init and
 * initListener run. The host must be a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until onAttach runs. applySchedulers goes through it, so that method may only be called
     * after attaching.
     */
    protected BaseActivity context;
    /**
     * The view with id tipLayout in this fragment's view, or null when it has none.
     */
    protected TipLayout tipLayout;
    /**
     * Keeps the ButterKnife binding so the views can be released in onDestroyView.
     */
    private Unbinder mUnbinder;

    protected abstract int getViewId();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void initListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a BaseActivity fails here with ClassCastException.
        this.context = (BaseActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getViewId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        tipLayout = view.findViewById(R.id.tipLayout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view: it happens here and is undone in onDestroyView, so a
        // fragment whose view is rebuilt registers again.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        init(savedInstanceState);
        initListener();
    }

    @Override
    public void onDestroyView() {
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Views are unbound after super.onDestroyView, and the binder is cleared so that a second
        // call does nothing.
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * Gives every subclass a subscriber method, which EventBus requires before a class can
     * register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventMessage(EventCenter eventCenter) {
        onEventComing(eventCenter);
    }

    protected void onEventComing(EventCenter eventCenter) {
    }

    /**
     * Delegates to BaseActivity, so it also works from background threads.
     */
    public static void showMessage(String msg) {
        BaseActivity.showMessage(msg);
    }

    public <T> Observable.Transformer<JsonResult<T>, JsonResult<T>> applySchedulers() {
        return context.applySchedulers();
    }

    public void startActivity(Bundle bundle, Class<?> cls) {
        // Uses getActivity, so the fragment must be attached. Bundle handling is the same as in
        // BaseActivity.startActivity.
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
