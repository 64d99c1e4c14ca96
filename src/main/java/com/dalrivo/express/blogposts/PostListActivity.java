/*
 * Hosts a blog's post list. It reads the blog name from the launching intent, places a
 * PostListFragment in the container, gives it a posts presenter, and handles the options menu for
 * likes, filtering and following. The follow item is toggled through an ActionPresenter, whose
 * onFollowed and onUnfollowed callbacks update the item and the followed flag. The fragment calls
 * back into this activity to show follow or admin state. The filter dialog reads the current type
 * from the shared presenter and hands the chosen index to the fragment.
 */
package com.dalrivo.express.blogposts;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrivo.express.application.BaseActivity;
import com.dalrivo.express.likes.LikesActivity;
import com.dalrivo.express.presenter.ActionContract;
import com.dalrivo.express.presenter.ActionPresenter;
import com.dalrivo.humblr.R;

public class PostListActivity extends BaseActivity
        implements ActionContract.ActionView {

    private PostListFragment listFragment;
    private MenuItem followMenuItem;
    private ActionPresenter followPresenter;
    private PostsContract.PostsPresenter postPresenter;
    /**
     * Decides whether the follow item calls follow or unfollow; it changes only in onFollowed and
     * onUnfollowed.
     */
    private boolean followed = false;
    private String blogName;

    /**
     * Holds the blog name; the same bundle becomes the fragment's arguments and the extra passed
     * to the likes screen.
     */
    private Bundle listArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_posts);


        Intent intent = getIntent();
        blogName = intent.getStringExtra("blog_name");
        listArguments = new Bundle();
        listArguments.putString("blog_name", blogName);

        Toolbar toolBar = findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(blogName);
        }

        //create list fragment, unless a recreated activity has restored it
        listFragment = (PostListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (listFragment == null) {
            listFragment = new PostListFragment();
            listFragment.setArguments(listArguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, listFragment);
            transaction.commit();
        }

        followPresenter = new ActionPresenter(this);
        // Created without a view; setPresenter below attaches the fragment, and that runs even
        // when the fragment was restored rather than newly added.
        postPresenter = new PostsPresenterImpl(null);
        listFragment.setPresenter(postPresenter);

        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent intent = getIntent();
        boolean isAdmin = false;
        if (intent != null) {
            isAdmin = intent.getBooleanExtra("is_admin", false);
        }

        getMenuInflater().inflate(R.menu.menu_blog, menu);
        followMenuItem = menu.findItem(R.id.blog_follow);
        // Admins see no follow item; a missing or false "is_admin" extra leaves it shown.
        if (isAdmin) {
            followMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.blog_likes:
                Intent likesIntent = new Intent(this, LikesActivity.class);
                likesIntent.putExtra("bundle", listArguments);
                startActivity(likesIntent);
                return true;
            case R.id.post_filter:
                showFilterDialog();
                return true;
            case R.id.blog_follow:
                if (followed) {
                    followPresenter.unfollow(blogName);
                } else {
                    followPresenter.follow(blogName);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFollowed() {
        // If the menu has not been created yet, the callback is ignored, so followed also stays
        // unchanged.
        if (followMenuItem != null) {
            followMenuItem.setTitle(R.string.blog_unfollow);
            // Unfollow moves into the overflow menu, while follow may sit in the toolbar when
            // there is room.
            followMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            followed = true;
        }
    }

    @Override
    public void onUnfollowed() {
        if (followMenuItem != null) {
            followMenuItem.setTitle(R.string.blog_follow);
            followMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            followed = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        followPresenter.onDetach();
    }

    public void hideFollowButton() {
        if (followMenuItem != null) {
            followMenuItem.setVisible(false);
        }
    }

    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PostListActivity.this);
        int itemResId = R.array.post_filter_type;
        // The presenter's filter type doubles as the preselected row index, so type 1 checks the
        // second entry of the array.
        int checkedItemIndex = postPresenter.getFilterType();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking any row closes the dialog at once and passes that row index on as the
                // new filter type.
                dialog.dismiss();
                listFragment.onFilterChanged(which);
            }
        };
        builder.setSingleChoiceItems(itemResId, checkedItemIndex, listener).create().show();
    }
}
