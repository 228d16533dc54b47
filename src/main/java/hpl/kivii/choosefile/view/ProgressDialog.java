/*
 * Shows a dialog with a message and an animated progress image. newInstance puts the message into
 * the fragment arguments, and onCreateView reads it back, uses the cf87_loading string when it is
 * null or empty, and starts the progress animation on the image. show(manager) adds the dialog
 * under the fixed tag only if this instance is not already added.
 */
package hpl.kivii.choosefile.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.databinding.DialogProgressBinding;

/**
 * 加载中对话框
 */
public class ProgressDialog extends DialogFragment {

    private static final String KEY_MSG = "msg";
    private static final String TAG = "ProgressDialog";

    public static ProgressDialog newInstance(String msg) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        // Arguments, rather than a field, keep the message when the system recreates the fragment.
        args.putString(KEY_MSG, msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DialogProgressBinding binding = DialogProgressBinding.inflate(inflater, container, false);
        String msg = getArguments() == null ? null : getArguments().getString(KEY_MSG);
        binding.tvMessage.setText(TextUtils.isEmpty(msg) ? getString(R.string.cf87_loading) : msg);
        binding.ivProgress.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.progress));
        return binding.getRoot();
    }

    public void show(FragmentManager manager) {
        // FragmentManager rejects adding the same fragment instance twice.
        if (!isAdded()) {
            show(manager, TAG);
        }
    }
}
