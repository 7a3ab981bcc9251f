/*
 * Shows a screen titled 广场 with its own toolbar and a button that opens SuggestionActivity.
 * onCreateView binds the views and then calls initView. initView sets the title text, clears the
 * toolbar's own title and installs the toolbar as the host's action bar. onDestroyView releases
 * the bindings.
 */
package io.dcloud.dzyx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.activity.SuggestionActivity;

public class SquareFragment extends Fragment {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);

        initView();

        return rootView;
    }

    private void initView() {
        context = getContext();
        toolbarTitle.setText("广场");
        // The next line casts the host to AppCompatActivity and throws ClassCastException under
        // any other activity.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @OnClick(R.id.button_ascertain)
    public void onViewClicked() {
        // context is set in initView, and the button is bound in the same onCreateView call, so
        // context is already set whenever a click arrives.
        startActivity(new Intent(context, SuggestionActivity.class));
    }
}
