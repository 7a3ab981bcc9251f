/*
 * Routes activity results that were started from a fragment to one of the fragments registered
 * with the support fragment manager, then on through that fragment's whole child tree. The result
 * code picks the fragment's position in the list: 11 picks position 3, 90 picks position 1, and
 * any other code picks position 0. Before delivery, the request code is cut down to its low 16
 * bits.
 */
package io.dcloud.dzyx.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * A result code equal to this value sends the result to the fragment at list position 3.
     */
    private int thirdFragmentCode = 11;
    /**
     * A result code equal to this value sends the result to the fragment at list position 1.
     */
    private int secondFragmentCode = 90;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();
        // The upper 16 bits of requestCode are set when the request was started from a fragment
        int index = requestCode >> 16;
        // A request code with zero upper bits takes no branch, so this method dispatches nothing
        // for it.
        if (index != 0) {
            if (resultCode == thirdFragmentCode) {
                // get(3) needs at least four entries in the list; a shorter list throws
                // IndexOutOfBoundsException before the null check runs.
                Fragment frag = fm.getFragments().get(3);
                if (frag == null) {
                    Log.w(TAG, "Activity result no fragment exists for index: 0x"
                            + Integer.toHexString(requestCode));
                } else {
                    dispatchActivityResult(frag, requestCode, resultCode, data);
                }
            } else if (resultCode == secondFragmentCode) {
                Fragment frag = fm.getFragments().get(1);
                if (frag == null) {
                    Log.w(TAG, "Activity result no fragment exists for index: 0x"
                            + Integer.toHexString(requestCode));
                } else {
                    dispatchActivityResult(frag, requestCode, resultCode, data);
                }
            } else {
                // Any result code other than 11 or 90 lands here, for example the 60 that the
                // reminder picker returns.
                Fragment frag = fm.getFragments().get(0);
                if (frag == null) {
                    Log.w(TAG, "Activity result no fragment exists for index: 0x"
                            + Integer.toHexString(requestCode));
                } else {
                    dispatchActivityResult(frag, requestCode, resultCode, data);
                }
            }


        }
    }

    /**
     * 将结果分发给 fragment 及其所有子 fragment
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode,
                                        int resultCode, Intent data) {
        // Masking with 0xffff strips the fragment bits, so a request code of 0x00020005 arrives as
        // 5.
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = fragment.getChildFragmentManager().getFragments();
        // This recursion is depth-first, so each parent receives the result before its children
        // do.
        if (frags != null) {
            for (Fragment frag : frags) {
                if (frag != null) {
                    dispatchActivityResult(frag, requestCode, resultCode, data);
                }
            }
        }
    }
}
