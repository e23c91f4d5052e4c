/*
 * Builds one gallery page from the arguments newInstance stores: it decodes the photo from the
 * asset path, fills in title and caption, and shows or hides the caption panel. The caption state
 * lives in the arguments Bundle, which both onCreateView and setCaptionsVisible read and write, so
 * a page created later or restored by the pager picks up the last state set. settings is handed in
 * directly and falls back to the ViewerSettings singleton when it is missing.
 */
package com.ixlerel.dev770514.app974222;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of a gallery: the asset photo with its title and caption below it. A long press on
 * the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ViewerSettings settings;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ViewerSettings settings) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // settings is a plain field, not an argument, so a fragment rebuilt by the system starts
        // with it null; onCreateView covers that case.
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // A missing or unreadable asset is only logged; the ImageView stays empty and the page
        // still gets its title and caption.
        try (InputStream in = getContext().getAssets().open(args.getString(ASSET_PATH))) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        if (settings == null) {
            // a page the pager restored after recreation
            settings = ViewerSettings.getInstance(getContext());
        }
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setBackgroundColor(settings.captionBackgroundColor);
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Shows or hides the title and caption; forceUpdate applies the state even when unchanged. */
    public void setCaptionsVisible(boolean visible, boolean forceUpdate) {
        Bundle args = getArguments();
        // Unless forced, a call with the state already stored returns at once, e.g. visible=true
        // on a page whose argument is already true changes nothing.
        if (args.getBoolean(CAPTIONS_VISIBLE) == visible && !forceUpdate) {
            return;
        }
        // The argument is written before the view is touched, so a page whose view does not exist
        // yet still shows the new state once onCreateView runs.
        args.putBoolean(CAPTIONS_VISIBLE, visible);
        // captionPanel is null until onCreateView has run.
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
