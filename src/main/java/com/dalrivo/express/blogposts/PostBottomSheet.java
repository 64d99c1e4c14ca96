/*
 * Shows a bottom sheet for one video link taken from the "video_url" argument, offering to open
 * the link or copy it. onCreate stores the URL, and onCreateDialog builds the sheet and sends
 * clicks on both rows to onClick. onClick acts on the URL and then hides the sheet through the
 * behavior captured while the dialog was built.
 */
package com.dalrivo.express.blogposts;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrivo.express.utils.DisplayUtils;
import com.dalrivo.humblr.R;

public class PostBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateDialog and used by onClick to hide the sheet, so clicks depend on the dialog
     * having been built first.
     */
    BottomSheetBehavior behavior;

    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoUrl = getArguments().getString("video_url");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getActivity(), R.layout.bottom_sheet_video_list, null);

        TextView text = contentView.findViewById(R.id.item_link);
        text.setText(videoUrl);
        text.setOnClickListener(this);
        contentView.findViewById(R.id.item_copy).setOnClickListener(this);

        dialog.setContentView(contentView);
        // The content view has a parent only after setContentView, which places it inside the
        // dialog's sheet container; the behavior is looked up on that container.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_link:
                if (!TextUtils.isEmpty(videoUrl)) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                }
                break;
            case R.id.item_copy:
                DisplayUtils.copyToClipboard(getActivity(), videoUrl);
                break;
        }
        // Runs after either action, so tapping either row also closes the sheet.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
