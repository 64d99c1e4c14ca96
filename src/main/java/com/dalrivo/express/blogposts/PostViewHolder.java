/*
 * Binds one photo or video post into a list row: a header with avatar, name, relative time and
 * source, a photo grid or video thumbnail, the reblog trail, a note count and like, reblog and
 * delete buttons. Each call to bindPost refills the row when the holder is reused. The content and
 * trail layouts are rebuilt from pools of child views that only grow, so earlier views are
 * detached and re-added rather than created again. One onClick handler routes taps by view id; any
 * other view whose tag is an Integer is taken as a photo tile and opens the image viewer at that
 * index. Like taps go through a FavoritePresenter created on first use, whose callbacks update the
 * button and the post's liked flag.
 */
package com.dalrivo.express.blogposts;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;
import com.dalrivo.express.application.ExpressApplication;
import com.dalrivo.express.common.BaseViewHolder;
import com.dalrivo.express.imageviewer.ImageViewerActivity;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.rest.bean.PhotoItem;
import com.dalrivo.express.model.rest.bean.PostsItem;
import com.dalrivo.express.model.rest.bean.TrailItem;
import com.dalrivo.express.presenter.FavoriteContract;
import com.dalrivo.express.presenter.FavoritePresenter;
import com.dalrivo.express.reblog.ReblogActivity;
import com.dalrivo.express.utils.DisplayUtils;
import com.dalrivo.express.utils.ImageLoader;
import com.dalrivo.humblr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PostViewHolder<T extends PhotoPostsItem> extends BaseViewHolder implements View.OnClickListener, FavoriteContract.FavoriteView {
    /**
     * Taken from the item view once. It is used for strings, inflation, dialogs and starting
     * activities, and it is cast to AppCompatActivity for scene transitions.
     */
    protected Context context;

    private TextView timeView;
    private TextView nameView;
    private SimpleDraweeView avatarView;
    private TextView sourceView;
    /**
     * The post bound last; every bindPost replaces it. Click handlers and like callbacks read it,
     * so they always act on the post the row shows now.
     */
    protected PostsItem postsItem;

    private FlexboxLayout contentLayout;
    private LinearLayout trailLayout;
    private TextView noteCountView;
    private ImageView reblogButton;
    private ImageView likeButton;
    private ImageView deleteButton;
    private ViewStub deleteStub;

    /**
     * Created on the first like tap and reused for every later one.
     */
    private FavoritePresenter likeRequest;
    /**
     * Gap in pixels between photos in one row, converted from 4 dp once.
     */
    private int spacing;
    /**
     * Read only at construction, so a later change to the trail setting reaches only holders
     * created after it.
     */
    private boolean hideTrail;

    /**
     * Pool of photo views. Views are only appended and each takes the next counter value as its
     * tag, so the view at index i carries tag i.
     */
    private ArrayList<SimpleDraweeView> photoViews = new ArrayList<>();
    /**
     * Pool of inflated trail rows, kept across binds so rows are inflated only when a post has
     * more trail entries than any earlier one.
     */
    private ArrayList<RelativeLayout> trailViews = new ArrayList<>();
    /**
     * Source of the Integer tags given to photo views. It is per holder, so tags restart at 0 in
     * every row.
     */
    private AtomicInteger viewIdCounter = new AtomicInteger(0);
    /**
     * Original-size URLs of the current photo post, handed as a whole to the image viewer together
     * with the tapped index.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    public PostViewHolder(View itemView) {
        super(itemView);

        // initialize view reference
        context = itemView.getContext();
        avatarView = itemView.findViewById(R.id.post_avatar);
        nameView = itemView.findViewById(R.id.post_name);
        // Tapping anywhere in the header opens the posting blog.
        itemView.findViewById(R.id.post_header).setOnClickListener(this);
        timeView = itemView.findViewById(R.id.post_time);
        sourceView = itemView.findViewById(R.id.post_source);
        sourceView.setOnClickListener(this);
        contentLayout = itemView.findViewById(R.id.post_content);
        trailLayout = itemView.findViewById(R.id.post_trail);
        noteCountView = itemView.findViewById(R.id.note_count);
        reblogButton = itemView.findViewById(R.id.post_reblog);
        reblogButton.setOnClickListener(this);
        likeButton = itemView.findViewById(R.id.post_like);
        likeButton.setOnClickListener(this);
        spacing = (int) DisplayUtils.dpToPx(context, 4);
        deleteStub = itemView.findViewById(R.id.stub_delete_forever);
        hideTrail = ImageDataManager.getInstance().isTrailHidden();
        if (hideTrail) {
            trailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Object item) {
        bindPost((PhotoPostsItem) item);
    }

    /**
     * Fills every part of the row from the post's PostsItem. Each visibility is set in both
     * directions because a recycled row may still show the state of the previous post.
     */
    public void bindPost(PhotoPostsItem post) {
        postsItem = post.getPostsItem();
        ImageLoader.loadAvatar(avatarView, postsItem.getBlog_name(), 128);
        nameView.setText(postsItem.getBlog_name());
        // The timestamp is in seconds. Multiplying by the long SECOND_IN_MILLIS gives
        // milliseconds without int overflow. The shown span is never finer than one second.
        timeView.setText(DateUtils.getRelativeTimeSpanString(
                postsItem.getTimestamp() * DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
        if (TextUtils.isEmpty(postsItem.getSource_title())) {
            sourceView.setVisibility(View.GONE);
        } else {
            sourceView.setText(context.getString(R.string.source_title, postsItem.getSource_title()));
            sourceView.setVisibility(View.VISIBLE);
        }
        // Only "photo" and "video" fill the content area here; VideoPostViewHolder replaces the
        // video branch with its player.
        switch (postsItem.getType()) {
            case "photo":
                bindPhotos();
                break;
            case "video":
                bindVideo();
                break;
        }
        // With a duration, the note line also shows it formatted, so "75" appears as 1:15.
        if (TextUtils.isEmpty(postsItem.getDuration())) {
            noteCountView.setText(context.getString(R.string.note_count, postsItem.getNote_count()));
        } else {
            noteCountView.setText(context.getString(R.string.note_count_description, postsItem.getNote_count(), formatDuration(postsItem.getDuration())));
        }
        if (!hideTrail) {
            bindTrail();
        }
        // The selected state mirrors the liked flag, and onClick reads it to decide whether a tap
        // removes or adds the like.
        if (postsItem.isCan_like()) {
            likeButton.setVisibility(View.VISIBLE);
            if (postsItem.isLiked()) {
                likeButton.setSelected(true);
            } else {
                likeButton.setSelected(false);
            }
        } else {
            likeButton.setVisibility(View.GONE);
        }
        if (postsItem.isCan_reblog()) {
            reblogButton.setVisibility(View.VISIBLE);
        } else {
            reblogButton.setVisibility(View.GONE);
        }
        // A ViewStub can be inflated only once, so the inflated button is kept and later binds
        // just toggle its visibility. PostsPresenterImpl sets isAdmin on each post when the blog
        // info reports admin.
        if (postsItem.isAdmin()) {
            if (deleteButton == null) {
                deleteButton = (ImageView) deleteStub.inflate();
                deleteButton.setOnClickListener(this);
            }
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the photo grid and the URL list the viewer gets. The photoset layout string gives
     * the number of photos in each row.
     */
    private void bindPhotos() {
        // Pooled views are still children from the last bind. Removing them first keeps addView
        // from failing on views that already have a parent.
        contentLayout.removeAllViews();
        imageUrls.clear();
        for (PhotoItem photoItem : postsItem.getPhotos()) {
            imageUrls.add(photoItem.getOriginal_size().getUrl());
        }
        final int imageCount = postsItem.getPhotos().size();

        ensurePhotoViews(imageCount);

        PhotoItem.PhotoInfo p;
        String layout = postsItem.getPhotoset_layout();
        // A layout containing any non-digit character also takes the one-photo-per-row path.
        if (layout == null || !TextUtils.isDigitsOnly(layout)) {
            //没有layout，一张图占一行
            for (int i = 0; i < imageCount; i++) {
                p = postsItem.getPhotos().get(i).getOriginal_size();
                int imageWidth = computeWidth(1);
                int imageHeight = photoHeight(p, imageWidth);

                addPhotoView(photoViews.get(i), imageWidth, imageHeight);
                loadImage(photoViews.get(i), p.getUrl());
            }
            return;
        }
        Log.d("ContentValues", "bindView: " + layout);
        int index = 0;
        // For example, layout "21" with three photos: the first row holds photos 0 and 1, each
        // computeWidth(2) wide and sized by photo 0's ratio; the second row holds photo 2 at full
        // width.
        for (int i = 0; i < layout.length(); i++) {
            final int number = layout.charAt(i) - '0';//一行有多少张图片
            // Stops as soon as the photos run out, even if the layout names more slots.
            if (index >= imageCount)
                return;
            //每一行的高度，按照第一张图片的高度来定义
            p = postsItem.getPhotos().get(index).getOriginal_size();
            // Every photo in the row gets this width, so the row fills the screen width minus the
            // gaps.
            int imageWidth = computeWidth(number);
            int imageHeight = photoHeight(p, imageWidth);
            Log.d("ContentValues", "bindView: " + imageWidth);
            for (int k = 0; k < number; k++) {
                if (index >= imageCount) {
                    return;
                }
                addPhotoView(photoViews.get(index), imageWidth, imageHeight);
                loadImage(photoViews.get(index), postsItem.getPhotos().get(index).getOriginal_size().getUrl());
                index++;
            }
        }
    }

    /**
     * Shows a single full-width thumbnail in pool view 0, whose tag is 0. For example, width 1080
     * with a 640x360 thumbnail gives a height of 1080*360/640 = 607. A zero thumbnail width falls
     * back to half the width.
     */
    protected void bindVideo() {
        contentLayout.removeAllViews();
        ensurePhotoViews(1);

        SimpleDraweeView v = photoViews.get(0);
        final int imageWidth = computeWidth(1);
        final int imageHeight = postsItem.getThumbnail_width() > 0 ?
                (imageWidth * postsItem.getThumbnail_height() / postsItem.getThumbnail_width()) : (imageWidth / 2);
        addPhotoView(v, imageWidth, imageHeight);
        loadImage(v, postsItem.getThumbnail_url());
    }

    /**
     * Builds one row per trail entry. Each row's tag holds the entry's blog name, which onClick
     * reads to open that blog.
     */
    private void bindTrail() {
        List<TrailItem> trail = postsItem.getTrail();

        // A null or empty trail hides the whole block and leaves the old rows in place but unseen.
        if (trail == null || trail.size() <= 0) {
            trailLayout.setVisibility(View.GONE);
            return;
        }
        // Same as for photos: rows must lose their old parent before they are added again.
        trailLayout.removeAllViews();
        ensureTrailViews(trail.size());

        RelativeLayout v;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView contentView;
        for (int i = 0; i < trail.size(); i++) {
            v = trailViews.get(i);
            avatarView = v.findViewById(R.id.trail_avatar);
            nameView = v.findViewById(R.id.trail_name);
            contentView = v.findViewById(R.id.trail_content);
            ImageLoader.loadAvatar(avatarView, trail.get(i).getBlog().getName(), 128);
            nameView.setText(trail.get(i).getBlog().getName());
            contentView.setText(formatContent(trail.get(i).getContent_raw()));
            v.setTag(trail.get(i).getBlog().getName());
            trailLayout.addView(v);
        }
        trailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Null content shows as "...". On Android N and above the compact HTML mode is used; older
     * versions use the legacy single-argument call.
     */
    private Spanned formatContent(String content) {
        if (content == null) {
            content = "...";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(content);
        }
    }

    /**
     * Only grows the pool, so rows past the needed count stay unused. The click listener is set
     * once, here, when a row is inflated.
     */
    private void ensureTrailViews(int trailCount) {
        while (trailCount > trailViews.size()) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_trail, null);
            v.setOnClickListener(this);
            trailViews.add(v);
        }
    }

    private void ensurePhotoViews(int imageCount) {
        while (imageCount > photoViews.size()) {
            photoViews.add(createPhotoView());
        }
    }

    /**
     * Shows a color placeholder while loading and a failure icon on error, with the image
     * center-cropped to its box. The tag is the next counter value, which equals the view's index
     * in photoViews because ensurePhotoViews appends in order. onClick relies on this.
     */
    private SimpleDraweeView createPhotoView() {
        SimpleDraweeView v = new SimpleDraweeView(itemView.getContext());
        v.setHierarchy(
                new GenericDraweeHierarchyBuilder(itemView.getContext().getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(R.color.loading_color)
                        .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setFailureImage(R.mipmap.ic_failed)
                        .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build());
        v.setTag(viewIdCounter.getAndIncrement());
        v.setOnClickListener(this);
        return v;
    }

    /**
     * @param number 一行要放置图片的个数
     */
    protected int computeWidth(int number) {
        // For example, with ExpressApplication.width 1080 and spacing 12 px, three photos give
        // (1080 - 2*12)/3 = 352 px each.
        return (ExpressApplication.width - (number - 1) * spacing) / number;//减去spacing是给个缝隙
    }

    /**
     * Keeps the photo's aspect ratio at the given width; a zero photo width gives half the width.
     */
    private static int photoHeight(PhotoItem.PhotoInfo p, int imageWidth) {
        // For example, width 1080 and a 500x750 photo give 1080*750/500 = 1620. A photo width of 0
        // gives 540.
        return p.getWidth() == 0 ? imageWidth / 2 : (imageWidth * p.getHeight() / p.getWidth());
    }

    /**
     * Reuses the view's existing LayoutParams when it has them and overwrites both sizes, so a
     * recycled view never keeps an old size.
     */
    private void addPhotoView(SimpleDraweeView photoView, int imageWidth, int imageHeight) {
        ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
        }
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        photoView.setLayoutParams(layoutParams);
        contentLayout.addView(photoView);
    }

    /**
     * A null URL loads Uri.EMPTY instead of failing in parse. Passing the old controller lets
     * Fresco reuse it on a recycled view. Animated images play on their own, and tapping a failed
     * image retries the load.
     */
    private void loadImage(SimpleDraweeView draweeView, String url) {
        Uri uri = url == null ? Uri.EMPTY : Uri.parse(url);
        draweeView.setController(
                Fresco.newDraweeControllerBuilder()
                        .setOldController(draweeView.getController())
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setUri(uri)
                        .build());
    }

    /**
     * A numeric string is read as seconds and formatted as elapsed time, so "3725" becomes
     * 1:02:05. Text that is not a number is returned unchanged.
     */
    private String formatDuration(String text) {
        try {
            text = DateUtils.formatElapsedTime(Long.valueOf(text));
        } catch (NumberFormatException e) {
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_header:
                openBlog(postsItem.getBlog_name());
                break;
            case R.id.post_source:
                // The source line opens the blog named by the source title.
                openBlog(postsItem.getSource_title());
                break;
            // Trail rows carry their blog name as the tag, set in bindTrail.
            case R.id.trail_layout:
                openBlog((String) view.getTag());
                break;
            case R.id.post_reblog:
                Intent intent = new Intent(context, ReblogActivity.class);
                intent.putExtra("id", String.valueOf(postsItem.getId()));
                intent.putExtra("reblog_key", postsItem.getReblog_key());
                intent.putExtra("type", postsItem.getType());
                context.startActivity(intent);
                break;
            case R.id.post_like:
                if (likeRequest == null) {
                    likeRequest = new FavoritePresenter(this);
                }
                // The selected state, not postsItem, decides the direction. The button only
                // changes once the presenter reports success.
                if (likeButton.isSelected()) {
                    likeRequest.removeFavorite(postsItem.getId(), postsItem.getReblog_key());
                } else {
                    likeRequest.addFavorite(postsItem.getId(), postsItem.getReblog_key());
                }
                break;
            case R.id.post_delete:
                showDeleteDialog();
                break;
            default:
                // Photo tiles are the only views here with Integer tags, and the tag is the tile's
                // index into imageUrls.
                if (view.getTag() instanceof Integer) {
                    final int selected = (Integer) view.getTag();
                    Intent intent2 = new Intent(context, ImageViewerActivity.class);
                    intent2.putExtra("selected_index", selected);
                    intent2.putStringArrayListExtra("image_urls", imageUrls);
                    // Above Lollipop the tapped tile is the shared element, with transition name
                    // "name" plus its index. The exit callback is set up right after the viewer
                    // starts.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((AppCompatActivity) context, view, "name" + selected);
                        context.startActivity(intent2, options.toBundle());
                        prepareSharedElements(selected);
                    } else {
                        context.startActivity(intent2);
                    }
                }
                break;
        }
    }

    @Override
    public void onAdded(long postId) {
        // Ids are compared because the row may show a different post by the time the response
        // arrives, and only the matching post may be marked.
        if (postsItem.getId() == postId) {
            likeButton.setSelected(true);
            postsItem.setLiked(true);
        }
    }

    @Override
    public void onAddError() {

    }

    @Override
    public void onRemoved(long postId) {
        if (postsItem.getId() == postId) {
            likeButton.setSelected(false);
            postsItem.setLiked(false);
        }
    }

    @Override
    public void onRemoveError() {

    }

    /**
     * Opens the post list for the given blog name. The name may be null when the source title or
     * trail tag is missing.
     */
    private void openBlog(String blogName) {
        Intent intent = new Intent(itemView.getContext(), PostListActivity.class);
        intent.putExtra("blog_name", blogName);
        itemView.getContext().startActivity(intent);
    }

    /**
     * On confirmation, sends a local DELETE_POST broadcast with blog name, post id and adapter
     * position. This holder itself removes nothing; the cancel button just closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(R.string.delete_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("DELETE_POST");
                intent.putExtra("name", postsItem.getBlog_name());
                intent.putExtra("id", String.valueOf(postsItem.getId()));
                intent.putExtra("position", getAdapterPosition());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(R.string.pic_cancel, null);
        builder.setTitle(R.string.delete_title);
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareSharedElements(final int selected) {
        ImageDataManager.getInstance().setPosition(selected);
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                int p = ImageDataManager.getInstance().getPosition();
                if (selected != p) {
                    if (names.size() > 0) {
                        sharedElements.put(names.get(0), photoViews.get(p));
                    }
                }
                // Clearing the callback makes the remap run only once, for this one transition.
                activity.setExitSharedElementCallback((SharedElementCallback) null);//完成消费
            }
        });
    }
}
