/*
 * Builds one pager page from a Bundle of arguments. newInstance packs the photo's asset path,
 * title, caption and caption flag, and onCreateView reads them back to load the photo with Glide
 * and fill in the texts. The caption flag lives in the arguments rather than in a field, so
 * setCaptionVisibility can reach a page before or after its view exists. captionPanel is held only
 * while the view is alive.
 */
package com.fentanex.black.wallpapers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo pager: the photo, its title, and its caption in a sliding panel.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PHOTO_PATH = "photoPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private SlidingPanel captionPanel;

    /**
     * The photo is loaded through Glide, so the pager's thumbnail cache is not needed here.
     */
    public static PhotoViewerFragment newInstance(String photoPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_PATH, photoPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ImageView photo = view.findViewById(R.id.photo);
        // Asset paths are relative, so the asset URL prefix turns them into a location Glide can
        // load.
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_PHOTO_PATH)).into(photo);
        // A long press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.captionPanel);
        // false: the initial state is set without animation.
        captionPanel.setPanelShown(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setCaptionVisibility only records the flag while the view is gone, and
        // the old view is not held.
        captionPanel = null;
    }

    /**
     * Kept in the arguments, so a page whose view is not built yet shows it once it is.
     */
    public void setCaptionVisibility(boolean shown, boolean animate) {
        // Arguments exist only when the page came from newInstance; a fragment built any other way
        // throws here.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, shown);
        if (captionPanel != null) {
            captionPanel.setPanelShown(shown, animate);
        }
    }
}
