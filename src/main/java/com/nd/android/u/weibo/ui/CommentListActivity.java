/*
 * Shows one microblog post with its comments, taking the post as a JSON string from the launching
 * Intent, and lets the user comment, reply, like, retweet, delete, and insert smileys or mentions.
 * onCreate parses the post and fills a header view through initHeaderView. When a network is
 * available, it then starts GetLikePeopleTask and asks Manager for the comments. Manager results
 * come back through ServerCallback, which posts its changes to CommentListAdapter with
 * runOnUiThread; reaching the last row requests older comments keyed by the last comment's
 * creation time. Likes run in LikeAsyncTask, which updates the icon and liker line before its
 * request, while deletions run on plain threads and change the screen at once. The reply target
 * chosen by selectComment is shared with send, which checks that the editor still begins with the
 * reply prefix.
 */
package com.nd.android.u.weibo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.buss.PauseableFileDownloader;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.android.u.weibo.util.WeiboImageHelper;
import com.nd.android.u.weibo.widget.ProTextView;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdAttach;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.UserList;
import com.nd.weibo.buss.type.WeiQunInfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar and location buttons, its own item-click listener
 * for the smiley grid, and its own long-click listener for list rows; the scroll callbacks are
 * empty.
 */
public class CommentListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener
{

	private final static String TAG = "CommentListActivity";
	private Tweet mTweet;
	private PullToRefreshListView mCommentListView;
	private CommentListAdapter mAdapter;
	private EditText mEdtContent;
	private ServerCallback mCallback;

	private View mHeaderView;

	private GridView mSmileyGridView;

	private SmileyGridViewAdapter mSmileyGridViewAdapter;

	private ImageFetcher mImageFetcher;

	private ImageFetcher mAvatarFetcher;

	/**
	 * Comment whose author is being replied to; set by selectComment and read by send to choose
	 * between a reply and a plain comment. Nothing clears it after sending.
	 */
	private Comment mCurrentSelectedComment;

	/**
	 * Tracks whether the smiley button last opened the grid, so the next press switches back to
	 * the soft keyboard.
	 */
	private boolean isSmileyShow = false;

	/**
	 * Request code for the ContactListActivity started by atFriend; onActivityResult only handles
	 * results carrying this code with RESULT_OK.
	 */
	public static final int AT_FRIEND_WITH_NAME = 101;

	private ImageButton mBtnLike;

	private TextView mTxtLikePeople;

	private TextView mTxtLikeTip;

	/**
	 * Local copy of the likers shown in the header. It starts empty, is replaced by
	 * GetLikePeopleTask's result, and is edited in place by LikeAsyncTask so the liker line
	 * changes before the server answers.
	 */
	private UserList mLikePeople = new UserList();

	/**
	 * Read from the Intent with a default of true and passed to postComment and replyComment,
	 * whereas list loading and retweeting use mTweet.isOnlySina() instead.
	 */
	private boolean isOnlySina;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// A tweet_type of 0 selects TweetParser; any other value, including the default -1,
		// selects StatusParser. A JSONException is only printed, leaving mTweet null.
		String strTweet = getIntent().getStringExtra( "tweet" );
		int type = getIntent().getIntExtra( "tweet_type", -1 );
		isOnlySina = getIntent().getBooleanExtra( "tweet_from_sina_only", true );
		if ( type == 0 )
		{
			try
			{
				mTweet = new TweetParser().parse( new JSONObject( strTweet ) );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();

			}
		}
		else
		// 来自于微博
		{
			try
			{
				mTweet = new StatusParser().parse( new JSONObject( strTweet ) );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();

			}
		}
		// Returning before setContentView means no view or listener is created for a post that
		// could not be parsed.
		if ( mTweet == null )
		{
			finish();
			return;
		}

		setContentView( R.layout.comment_list_view );

		mImageFetcher = WeiboImageHelper.createWeiboThumbnailFetcher( this, getSupportFragmentManager() );
		mAvatarFetcher = WeiboImageHelper.createWeiboAvatarFetcher( this, getSupportFragmentManager() );
		mCommentListView = (PullToRefreshListView)this.findViewById( R.id.comment_list );

		LayoutInflater inflater = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// The footer is added as non-selectable. The older-comments request shows it when it
		// starts, and the 2005 result or error hides it.
		footView = (LinearLayout)inflater.inflate( R.layout.list_view_footer, null );
		mCommentListView.getRefreshableView().addFooterView( footView, null, false );

		// Pull gestures are off, so more comments load only through the last-item listener below.
		mCommentListView.setMode( PullToRefreshBase.Mode.DISABLED);

		mHeaderView = inflater.inflate( R.layout.comment_list_header, null );
		// Returning false leaves the long press unconsumed.
		mHeaderView.setOnLongClickListener( new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick( View arg0 )
			{
				showWeiboLongClickDialog();
				return false;
			}
		} );

		// Added as a non-selectable header before the adapter is set; onItemLongClick offsets
		// comment positions by the header count.
		mCommentListView.getRefreshableView().addHeaderView( mHeaderView, null, false );

		mAdapter = new CommentListAdapter( this, mAvatarFetcher );

		mCommentListView.setAdapter( mAdapter );

		// Also assigns mTxtLikePeople and mTxtLikeTip, which setLikeText relies on later.
		initHeaderView( mHeaderView, mTweet, false );

		mEdtContent = (EditText)this.findViewById( R.id.comment_content );

		mEdtContent.setOnClickListener( this );

		findViewById( R.id.at ).setOnClickListener( this );
		findViewById( R.id.smiley ).setOnClickListener( this );
		findViewById( R.id.send ).setOnClickListener( this );
		findViewById( R.id.at ).setOnClickListener( this );
		findViewById( R.id.back ).setOnClickListener( this );
		findViewById( R.id.retweet ).setOnClickListener( this );
		mBtnLike = (ImageButton)findViewById( R.id.like );
		mBtnLike.setOnClickListener( this );

		// The like icon mirrors the parsed attitude flag; like() and LikeAsyncTask keep it in step
		// afterwards.
		if ( mTweet.isAttitude() )
		{
			mBtnLike.setImageResource( R.drawable.actionbar_like_press );
		}
		else
		{
			mBtnLike.setImageResource( R.drawable.actionbar_like_background );
		}

		mSmileyGridView = (GridView)this.findViewById( R.id.smiley_grid_view );

		mSmileyGridViewAdapter = new SmileyGridViewAdapter( this );

		mSmileyGridView.setAdapter( mSmileyGridViewAdapter );

		mSmileyGridView.setOnItemClickListener( this );

		mCallback = new ServerCallback();

		mCommentListView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// 如果适配器为空或者少于19条,则无需加载更多
				if( mAdapter == null || mAdapter.getCount() < 19 )
				{
					return;
				}

				// The creation time of the last comment shown is the paging cursor. For example,
				// with 20 comments loaded, item 19's createAt is sent, and the 2005 result is
				// appended after the current items.
				footView.setVisibility( View.VISIBLE );
				Comment comment = mAdapter.getItem( mAdapter.getCount() - 1 );
				Manager manager = Manager.getInstance( CommentListActivity.this );
				manager.getOlderCommentList( mTweet.getId(), mTweet.getSinaId(), mTweet.isOnlySina(), comment.getCreateAt(), mCallback );
			}
		} );

		mCommentListView.setOnScrollListener( this );
		mCommentListView.getRefreshableView().setOnItemLongClickListener( this );

		// With no network only a toast appears: neither the likers nor the comments are requested,
		// and the header keeps the data parsed from the Intent.
		if ( !IMSUtils.JudgeNetWorkStatus() )
		{
			Toast.makeText( this, com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT ).show();
		}
		else
		{
			new GetLikePeopleTask().execute();
			Manager manager = Manager.getInstance(this);
			// Results reach ServerCallback, whose handler for each business ID decides whether the
			// list is replaced or extended.
			manager.refreshCommentList( mTweet.getId(), mTweet.getSinaId(), false, mTweet.isOnlySina(), mCallback );
		}
	}


	@SuppressWarnings( "deprecation" )
	@Override
	protected void onResume()
	{
		super.onResume();
		// Hides the soft keyboard whenever the screen resumes, including after returning from the
		// contact picker or the compose screen.
		Utils.collapseSoftInputMethod( this, mEdtContent.getWindowToken() );
	}


	private void initHeaderView( View view, final Tweet tweet, boolean isRetweet )
	{
		ImageView imgAvatar = (ImageView)view.findViewById( R.id.avatar );
		TextView txtName = (TextView)view.findViewById( R.id.name );
		TextView txtTime = (TextView)view.findViewById( R.id.time );
		TextView txtContent = (TextView)view.findViewById( R.id.content );
		ViewStub stubMultimedia = (ViewStub)view.findViewById( R.id.multimedia );
		TextView txtCommentCount = (TextView)view.findViewById( R.id.comment_count );

		mTxtLikePeople = (TextView)mHeaderView.findViewById( R.id.like_people );
		mTxtLikeTip = (TextView)mHeaderView.findViewById( R.id.like_tip );
		if ( isRetweet )
		{
			view.setBackgroundResource( R.drawable.retweet_bg_in_comment );

			String content;
			if ( tweet.getUser() != null )
			{
				// Without a user, the retweet content is the bare text, for example "hello"
				// instead of "@name hello".
				content = String.format( "@%s %s", tweet.getUser().getName(), tweet.getText() );
			}
			else
			{
				content = tweet.getText();
			}
			txtContent.setTag(((NdTweet)tweet).getQId());
			txtContent.setText( Utils.resolveAll( this, content ) );
			txtContent.setMovementMethod( ProTextView.LocalLinkMovementMethod.getInstance_2() );
		}
		else
		{
			txtName.setText( tweet.getUser().getName() );
			txtContent.setTag(((NdTweet)tweet).getQId());
			 txtContent.setText( Utils.resolveAll( this, tweet.getText() ) );
			txtContent.setMovementMethod( ProTextView.LocalLinkMovementMethod.getInstance_2() );
			txtTime.setText( Utils.format2HumanTime( tweet.getCreateAt() ) );
			// isOnlySina posts load the avatar from its URL and open the author's web profile in
			// WebViewActivity. Other posts load the head image by user id and open
			// TweetProfileActivity.
			if ( tweet.isOnlySina() )
			{
				if ( !TextUtils.isEmpty( tweet.getUser().getAvatar() ) )
				{
					mAvatarFetcher.loadImage( tweet.getUser().getAvatar(), imgAvatar );
				}
				imgAvatar.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						String url = "http://m.weibo.cn/u/" + tweet.getUser().getId();
						Intent intent = new Intent( CommentListActivity.this, WebViewActivity.class );
						intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_RETURN, false );
						intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_URL, url );
						intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE , tweet.getUser().getName());
						startActivity( intent );
					}
				} );
			}
			else
			{
				SimpleHeadImageLoader.display( imgAvatar, tweet.getUser().getId() );
				imgAvatar.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						Intent intent = new Intent( CommentListActivity.this, TweetProfileActivity.class );
						intent.putExtra( "uid", tweet.getUser().getId() );
						startActivity( intent );
					}
				} );
			}

			if ( txtCommentCount != null )
			{
				txtCommentCount.setText( "评论:" + tweet.getCommentCount() );
			}
		}

		if ( tweet instanceof NdTweet )
		{
			final NdTweet ndTweet = (NdTweet) tweet;
			// Only the first attachment gets a button; any further attachments are not shown.
			if ( ndTweet.getAttachList() != null && !ndTweet.getAttachList().isEmpty() )
			{
				Button btnAttachment = (Button)view.findViewById( R.id.file_attachment );
				btnAttachment.setVisibility( View.VISIBLE );
				final NdAttach attachment = ndTweet.getAttachList().get( 0 );
				btnAttachment.setText( attachment.getAttachName() );
				btnAttachment.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						 // The file name comes from the post, so the file is resolved inside the
						 // download cache directory, and isInDirectory rejects a name such as
						 // "../x" that would point outside it. An existing file is opened
						 // directly; otherwise AttachmentDownloadActivity fetches it.
						 String dir = PauseableFileDownloader.getDownloadCacheDir();
						 File file = new File( dir, attachment.getAttachName() );
						 if ( !isInDirectory( dir, file ) )
						 {
							 return;
						 }
						 if ( file.exists() )
						 {
							 Utils.openFile(CommentListActivity.this, file.getPath());
						 }
						 else
						{
							 Intent intent = new Intent( CommentListActivity.this, AttachmentDownloadActivity.class);
							 intent.putExtra( "name", attachment.getAttachName() );
							 intent.putExtra( "url", attachment.getAttachUrl() );
							 intent.putExtra( "size", attachment.getAttachSize() );
							 startActivity( intent );
						 }
					}
				} );
			}
		}

		// An ImageNdTweet, or any post with a medium-size picture URL, uses the image stub; the
		// video stub is used only when neither holds. Each call inflates the stub inside its own
		// view, so the nested retweet header gets separate media.
		if ( tweet instanceof ImageNdTweet || !TextUtils.isEmpty( tweet.getBmiddlePic() ) )
		{
			stubMultimedia.setLayoutResource( R.layout.image_stub );
			View imageStub = stubMultimedia.inflate();
			ImageView imgCover = (ImageView)imageStub.findViewById( R.id.image_cover );
			ImageView imgOverlay = (ImageView)imageStub.findViewById( R.id.image_overlay );
			final String url;
			final String sourceImageUrl;
			if ( tweet instanceof ImageNdTweet )
			{
				NdImageList imageList = ( (ImageNdTweet)tweet ).getImage();

				// The overlay stays visible only when the list holds two or more images; a tap on
				// the cover opens the original-size URL of that same entry.
				if ( imageList.size() == 1 )
				{
					imgOverlay.setVisibility( View.GONE );
				}
				// 默认取第一张
				url = imageList.get( 0 ).getLargeImageUrl();
				sourceImageUrl = imageList.get( 0 ).getOriginalImageUrl();
			}
			else
			{
				// A post that carries only picture URLs always hides the overlay; the cover uses
				// the medium URL and a tap opens the original one.
				imgOverlay.setVisibility( View.GONE );
				url = tweet.getBmiddlePic();
				sourceImageUrl = tweet.getOrginalPic();
			}

			mImageFetcher.loadImage( url, imgCover );
			imgCover.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View arg0 )
				{
					Intent intent = new Intent( CommentListActivity.this, TweetSourceImageActivity.class );
					intent.putExtra( "url", sourceImageUrl );
					startActivity( intent );
				}
			} );
		}
		else if ( tweet instanceof VideoNdTweet )
		{
			stubMultimedia.setLayoutResource( R.layout.video_stub );
			View imageStub = stubMultimedia.inflate();
			ImageView imgCover = (ImageView)imageStub.findViewById( R.id.video_cover );
			String url = ( (VideoNdTweet)tweet ).getVideoImg();
			mImageFetcher.loadImage( url, imgCover );
		}

		if( tweet.getRetweet() != null )
		{
			// 源微博
			View sourceView = ( (ViewStub)view.findViewById( R.id.retweet ) ).inflate();
			initHeaderView( sourceView, tweet.getRetweet(), true );
		}

		// The location button prefers the getMore text over the address. The GeoInfo is stored as
		// the tag so that goToMapLocate can read its coordinates when onClick routes btn_location
		// there. With neither text, the button is hidden.
		if(tweet.getGeo() != null)
		{
			Button location = (Button) view.findViewById(R.id.btn_location);

			if(!TextUtils.isEmpty(tweet.getGeo().getMore()))
			{
				location.setText(tweet.getGeo().getMore());
				location.setVisibility(View.VISIBLE);
				location.setOnClickListener(this);
				location.setTag(tweet.getGeo());
			}
			else if(!TextUtils.isEmpty(tweet.getGeo().getAddress()))
			{
				location.setText(tweet.getGeo().getAddress());
				location.setVisibility(View.VISIBLE);
				location.setOnClickListener(this);
				location.setTag(tweet.getGeo());
			}
			else
			{
				location.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved first. The base gets
	 * a trailing separator before the prefix test, so a dir of "/cache" accepts "/cache/a.doc" but
	 * rejects "/cache2/a.doc". An IOException while resolving yields false.
	 */
	private static boolean isInDirectory( String dir, File file )
	{
		try
		{
			String base = new File( dir == null ? "" : dir ).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
		}
		catch ( IOException e )
		{
			return false;
		}
	}


	/**
	 * Rejects empty text, then either replies to mCurrentSelectedComment or comments on the post.
	 * A reply is sent only while the text still starts with the prefix built by selectComment, and
	 * the prefix is stripped first. Example: for a comment by user X the prefix is "回复 X:". Then
	 * "回复 X:ok" sends "ok" as a reply, "回复 X:  " is rejected after trim, and plain "ok" falls
	 * through to postComment. Each request gets a fresh ServerCallback.
	 */
	private void send()
	{
		if ( !IMSUtils.JudgeNetWorkStatus() )
		{
			Toast.makeText( this, com.nd.weibo.R.string.net_warn_no_network, Toast.LENGTH_SHORT ).show();
		}
		else
		{
			String content = mEdtContent.getEditableText().toString();
			if ( content.length() == 0 )
			{
				Toast.makeText( this, "评论内容不能为空, 请输入内容", Toast.LENGTH_SHORT ).show();
			}
			else
			{
				// 评论指定的人
				if ( mCurrentSelectedComment != null )
				{
					String prefixContent = "回复 " + mCurrentSelectedComment.getUser().getName() + ":";
					if ( content.startsWith( prefixContent ) )
					{
						if ( content.trim().equals( prefixContent ) )
						{
							Toast.makeText( this, "评论内容不能为空, 请输入内容", Toast.LENGTH_SHORT ).show();
							return;
						}
						else
						{
							Manager manager = Manager.getInstance(this);
							manager.replyComment(0, mCurrentSelectedComment.getId(), mTweet.getId(),
											 mCurrentSelectedComment.getId_sina(), mTweet.getSinaId(), isOnlySina,
											 content.substring(prefixContent.length(), content.length() ),
											 false, false, new ServerCallback() );
							return;
						}
					}
				}

				//评论主微博
				Manager manager = Manager.getInstance(this);
				manager.postComment(0, content, mTweet.getId(), mTweet.getSinaId(), isOnlySina, false, new ServerCallback() );
			}
		}
	}


	/**
	 * The view's tag must be the GeoInfo set by initHeaderView; a null tag opens nothing.
	 */
	public void goToMapLocate(View v)
	{
		Object o = v.getTag();
		GeoInfo geo = (GeoInfo) o;
		if(geo != null)
		{
			Intent intent = new Intent(this, MapLocationActivity.class);
			intent.putExtra("latitude", geo.getLatitude());
			intent.putExtra("longitude", geo.getLongitude());
			startActivity(intent);
		}
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.back:
				finish();
				break;

			case R.id.retweet:
				retweet();
				break;
			case R.id.like:
				like();
				break;
			case R.id.at:
				atFriend();
				break;

			case R.id.smiley:
				// Showing the grid hides the keyboard, and hiding the grid brings the keyboard
				// back to the editor.
				if ( isSmileyShow )
				{
					Utils.showSoftInputMethod( this, mEdtContent );
					mSmileyGridView.setVisibility( View.GONE );
				}
				else
				{
					Utils.collapseSoftInputMethod( this, mEdtContent.getWindowToken() );
					mSmileyGridView.setVisibility( View.VISIBLE );
				}
				isSmileyShow = !isSmileyShow;
				break;

			case R.id.comment_content:
				mSmileyGridView.setVisibility( View.GONE );
				break;

			case R.id.send:
				send();
				break;
			case R.id.btn_location:
			{
				goToMapLocate(v);
			}
			break;
			default:
				break;
		}
	}


	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// Grid positions map to drawable resource ids through SmileyGridViewAdapter; addSmileyRes
		// turns the id into its text code.
		int resId = mSmileyGridViewAdapter.getItem( position );
		addSmileyRes( resId );
	}


	/**
	 * With a comment, the editor text is replaced by "回复 name:" with the cursor after it, which is
	 * the prefix send checks for. With null, as the post dialog passes, the reply target is
	 * cleared and the editor text is kept. The keyboard is shown in both cases.
	 */
	public void selectComment( Comment comment )
	{
		mCurrentSelectedComment = comment;
		mEdtContent.requestFocus();
		if ( comment != null )
		{
			String prefixContent = "回复 " + comment.getUser().getName() + ":";
			mEdtContent.setText( prefixContent );
			mEdtContent.setSelection( prefixContent.length() );
		}
		Utils.showSoftInputMethod( this, mEdtContent );
	}


	/**
	 * Opens TweetComposeActivity to repost mTweet. When mTweet itself reposts another post, its
	 * own text is passed as content with a leading "//". is_only_sina and qid are sent only for an
	 * NdTweet with a positive id.
	 */
	private void retweet()
	{
		Intent intent = new Intent( this, TweetComposeActivity.class );
		// A Sina-only tweet's id is its Sina id, as TweetListAdapterBase.startRetweetActivity sends it.
		intent.putExtra( "retweet_id", mTweet.isOnlySina() ? 0 : mTweet.getId() );
		intent.putExtra( "retweet_sina_id", mTweet.isOnlySina() ? mTweet.getId() : mTweet.getSinaId() );

		if ( mTweet.getRetweet() != null )
		{
			String content = "//" + mTweet.getText();
			intent.putExtra( "content", content );
			intent.putExtra( "content", content );
		}
		if ( mTweet.getId() > 0 && mTweet instanceof NdTweet )
		{
			intent.putExtra( "is_only_sina", mTweet.isOnlySina() );
			intent.putExtra( "qid", ( (NdTweet)mTweet ).getQId() );
		}
		startActivity( intent );
	}


	/**
	 * Sends the opposite of the current attitude, then flips the local flag and broadcasts the new
	 * state. AsyncTask.execute runs onPreExecute at once on this thread, so the icon and liker
	 * line change before the flag flips and before the request runs. onPostExecute is empty, so
	 * the server's answer does not change the screen.
	 */
	private void like()
	{
		// 否则已经赞过,然后再次点击
		if ( mTweet.isAttitude() )
		{
			new LikeAsyncTask( LikeAsyncTask.ACTION_UNLIKE ).execute();
		}
		else
		{
			new LikeAsyncTask( LikeAsyncTask.ACTION_LIKE ).execute();
		}

		mTweet.setAttitude( !mTweet.isAttitude() );

		// 广播赞/取消赞状态的变化
		Intent message = new Intent( "action_like_unlike" );
		message.putExtra( "id", mTweet.getId() );
		message.putExtra( "like", mTweet.isAttitude() );
		LocalBroadcastManager.getInstance( this ).sendBroadcast( message );
	}


	/**
	 * Receives Manager results on whichever thread calls it and posts every view change through
	 * runOnUiThread. Each business ID selects a handler: 2001 replaces the list, 2005 appends an
	 * older page and hides the footer, and 2002 and 2004 each add one comment, clear the editor,
	 * hide the keyboard and close the smiley grid.
	 */
	private class ServerCallback implements NdWeiboListener
	{
		@Override
		public void onComplete( int BusinessID, Object Content )
		{
			if ( BusinessID == 2001 )
			{
				// A null list is ignored, leaving the current comments on screen.
				final CommentList commentList = (CommentList)Content;
				if ( commentList != null )
				{
					Log.d( TAG, "commentList:" + commentList.size() );
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							mAdapter.setCommentList( commentList );
							mAdapter.notifyDataSetChanged();
						}
					} );

				}
			}
			else if ( BusinessID == 2002 )
			{
				final Comment comment = (Comment)Content;
				if ( comment != null )
				{
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							mAdapter.addComment( comment );
							// Selecting row 0 and then the first row after the headers scrolls the
							// list to the first comment once the adapter holds the new item.
							mCommentListView.getRefreshableView().setSelection(0);
							mAdapter.notifyDataSetChanged();
							mCommentListView.getRefreshableView().setSelection(mCommentListView.getRefreshableView().getHeaderViewsCount());
							mEdtContent.setText( "" );
							Utils.collapseSoftInputMethod( CommentListActivity.this, mEdtContent.getWindowToken() );
							mSmileyGridView.setVisibility( View.GONE );
						}
					} );
				}
			}
			else if ( BusinessID == 2005 )
			{
				// Unlike the 2001 handler, this one hides the footer even when the list is null,
				// so the loading footer does not stay visible.
				final CommentList commentList = (CommentList)Content;
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						footView.setVisibility(View.GONE);
						if ( commentList != null )
						{
							Log.d( TAG, "commentList:" + commentList.size() );
							mAdapter.addCommentList( commentList );
							mAdapter.notifyDataSetChanged();
						}
					}
				} );
			}
			else if ( BusinessID == 2004 )
			{
				final Comment comment = (Comment)Content;
				if ( comment != null )
				{
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							mAdapter.addComment( comment );
							mCommentListView.getRefreshableView().setSelection(0);
							mAdapter.notifyDataSetChanged();
							mCommentListView.getRefreshableView().setSelection(mCommentListView.getRefreshableView().getHeaderViewsCount());
							mEdtContent.setText( "" );
							Utils.collapseSoftInputMethod( CommentListActivity.this, mEdtContent.getWindowToken() );
							mSmileyGridView.setVisibility( View.GONE );
						}
					} );
				}
			}
		}


		@Override
		public void onError( int BusinessID, NdWeiboException e )
		{
			// Only the older-page request has a view to reset; other failures are only logged.
			if ( BusinessID == 2005 )
			{
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						footView.setVisibility(View.GONE);
					}
				} );
			}
			Log.e( TAG, "BusinessID:" + BusinessID + "| e:" + e.getMessage() );
		}
	}


	/**
	 * Splits the editor text at the cursor, inserts the smiley's code string and re-resolves the
	 * whole text into spans. Example: "abcd" with the cursor at 2 becomes "ab" + code + "cd", and
	 * the cursor then moves to the end of the whole text, not to just after the smiley.
	 */
	private void addSmileyRes( int resId )
	{
		String strSmiley = SmileyMap.SMILEY_MAP.get( resId ); // 获取表情的字符串
		int cursorPostion = mEdtContent.getSelectionStart(); // 获取光标所在位置
		String sourceString = mEdtContent.getEditableText().toString();

		String subBeginString = sourceString.substring( 0, cursorPostion );
		String subEndString = sourceString.substring( cursorPostion );

		String subSmileyString = strSmiley + subEndString;

		SpannableString ss = Utils.resolveSmiley( this, subBeginString + subSmileyString );

		mEdtContent.setText( ss );
		mEdtContent.setSelection( ss.length() ); // 定位光标

	}


	/**
	 * Looks up the group of mTweet from its qid on a background thread, which requires mTweet to
	 * be an NdTweet. It then opens ContactListActivity for a result; a null lookup opens the
	 * picker without class extras.
	 */
	private void atFriend()
	{

		new AsyncTask<Void, Void, WeiQunInfo>()
		{
			@Override
			protected WeiQunInfo doInBackground( Void... arg0 )
			{
				long qid = ( (NdTweet)mTweet ).getQId();
				return Utils.getWeiqunInfo( CommentListActivity.this, qid );
			}


			protected void onPostExecute( WeiQunInfo result )
			{
				Intent intent = new Intent( CommentListActivity.this, ContactListActivity.class );
				if ( result != null )
				{
					intent.putExtra( "classId", result.getClassId() );
					intent.putExtra( "classType", result.getCategory() );
				}
				startActivityForResult( intent, AT_FRIEND_WITH_NAME );
			}
		}.execute();
	}


	/**
	 * Inserts the picked name at the cursor and leaves the cursor right after it. Example: "hix"
	 * with the cursor at 2 and name "N" becomes "hiNx", with the cursor at 3.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( requestCode == AT_FRIEND_WITH_NAME && resultCode == RESULT_OK )
		{
			String atString = data.getStringExtra( "name" );

			if ( !TextUtils.isEmpty( atString ) )
			{
				int cursorPostion = mEdtContent.getSelectionStart(); // 获取光标所在位置
				String sourceString = mEdtContent.getEditableText().toString();

				String subBeginString = sourceString.substring( 0, cursorPostion );
				String subEndString = sourceString.substring( cursorPostion );

				subBeginString = subBeginString + atString; // 光标前-----+@+光标后
				mEdtContent.setText( subBeginString + subEndString );
				mEdtContent.setSelection( subBeginString.length() );
			}
		}
	}


	/**
	 * Loading footer added in onCreate; shown while older comments are requested and hidden by the
	 * 2005 result or error.
	 */
	private View footView;


	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
	}


	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
	}


	/**
	 * A visible smiley grid takes the first back press; only the next one leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if ( mSmileyGridView.isShown() )
		{
			mSmileyGridView.setVisibility( View.GONE );
		}
		else
		{
			super.onBackPressed();
		}
	}


	/**
	 * Joins liker names with "、", writing "我" for the current user, then drops the last separator.
	 * Example: likers A and the current user give "A、A's separator" trimmed to "A、我". More than
	 * three users switch the tip text, and an empty or null list clears both views.
	 */
	private void setLikeText( UserList userList )
	{
		if ( userList != null && userList.size() != 0 )
		{
			StringBuffer sb = new StringBuffer();
			for ( User user : userList )
			{
				if ( user.getId() == GlobalSetting.getUid( this ) )
				{
					sb.append( "我" );
				}
				else
				{
					sb.append( user.getName() );
				}
				sb.append( "、" );
			}
			String likePeople = sb.substring( 0, sb.length() - 1 );
			mTxtLikePeople.setText( likePeople );
			if ( userList.size() > 3 )
			{
				mTxtLikeTip.setText( "等3人觉得很赞" );
			}
			else
			{
				mTxtLikeTip.setText( "觉得很赞" );
			}
		}
		else
		{
			mTxtLikePeople.setText( "" );
			mTxtLikeTip.setText( "" );
		}
	}

	/**
	 * Shows the likers cached in the NdTweet first, then replaces them with the list fetched from
	 * NdWeiboManager. A failed fetch keeps the cached text and leaves mLikePeople unchanged.
	 */
	private class GetLikePeopleTask extends AsyncTask<Void, Void, UserList>
	{

		@Override
		protected void onPreExecute()
		{
			UserList preUserList = ( (NdTweet)mTweet ).getPraiseList();
			setLikeText( preUserList );

		}


		@Override
		protected UserList doInBackground( Void... arg0 )
		{
			UserList result = null;
			try
			{
				result = NdWeiboManager.getInstance( CommentListActivity.this ).getPraiseLatest3list(
										 CommentListActivity.this, mTweet.getId() );
			}
			catch ( WeiBoException e )
			{
				e.printStackTrace();
			}
			return result;
		}


		@Override
		protected void onPostExecute( UserList result )
		{
			if ( result != null )
			{
				mLikePeople = result;
				setLikeText( result );
			}
		}
	}

	/**
	 * Performs one like or unlike request for mTweet; the icon and mLikePeople change in
	 * onPreExecute, before the request runs.
	 */
	private class LikeAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		public static final int ACTION_LIKE = 0;
		public static final int ACTION_UNLIKE = 1;


		public LikeAsyncTask( int action )
		{
			mAction = action;
		}

		private int mAction;


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if ( mAction == ACTION_LIKE )
			{
				mBtnLike.setImageResource( R.drawable.actionbar_like_press );
				User me = new User();
				me.setId( GlobalSetting.getUid( CommentListActivity.this ) );
				mLikePeople.add(me);
			}
			else
			{
				mBtnLike.setImageResource( R.drawable.actionbar_like_background );

				// Removes the first entry with the current user's id; the break right after remove
				// stops the loop from going on over the list it just changed.
				for(User user: mLikePeople)
				{
					if(user.getId() == GlobalSetting.getUid( CommentListActivity.this ))
					{
						mLikePeople.remove(user);
						break;
					}
				}
			}

			setLikeText(mLikePeople);
		}


		@Override
		protected Boolean doInBackground( Void... ids )
		{
			// Any WeiBoException counts as failure; the value is returned, but onPostExecute does
			// nothing with it.
			Boolean flag = false;
			NdWeiboManager manager = NdWeiboManager.getInstance( CommentListActivity.this );
			try
			{
				if ( mAction == ACTION_LIKE )
				{
					flag = manager.likeWeibo( mTweet.getId() );
				}
				else
				{
					flag = manager.notlikeWeibo( mTweet.getId() );
				}
			}
			catch ( WeiBoException e )
			{
				e.printStackTrace();
				flag = false;

			}

			return flag;
		}


		@Override
		protected void onPostExecute( Boolean result )
		{
		}
	}

	/**
	 * Chooses the owner or non-owner item array by comparing the current uid with the author's id.
	 * Positions map to reply, retweet, like and delete, so delete is offered only when the chosen
	 * array has a fourth item.
	 */
	private void showWeiboLongClickDialog()
	{
		int resId = GlobalVariable.getInstance().getUid() == mTweet.getUser().getId() ? R.array.weibo_owner_action_list
				: R.array.weibo_action_list;

		new AlertDialog.Builder( this ).setTitle( R.string.weibo_action_title ).setItems( resId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface view, int position )
			{
				switch ( position )
				{
					case 0:
						selectComment( null );
						break;
					case 1:
						retweet();
						break;
					case 2:
						like();
						break;
					case 3:
						deleteTweet();
						break;
					default:
						break;
				}
			}
		} ).create().show();
	}

	/**
	 * Uses the same owner check for one comment: position 0 starts a reply to it and position 1
	 * deletes it.
	 */
	private void showCommentLongClickDialog( final Comment comment )
	{
		int resId = GlobalVariable.getInstance().getUid() == comment.getUser().getId() ? R.array.comment_owner_action_list
				: R.array.comment_action_list;

		new AlertDialog.Builder( this ).setTitle( R.string.weibo_action_title ).setItems( resId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface view, int position )
			{
				switch ( position )
				{
					case 0:
						final Comment c = comment;
						selectComment( c );
						break;
					case 1:
						deleteComment( comment.getId() );
						break;
					default:
						break;
				}
			}
		} ).show();
	}

	/**
	 * The server delete runs on a plain thread and is not awaited; the broadcast and finish happen
	 * at once.
	 */
	private void deleteTweet()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				NdWeiboManager.getInstance( CommentListActivity.this ).deleteTweet( mTweet.getId() );
			}
		}.start();

		Intent intent = new Intent( "action_delete_tweet" );
		intent.putExtra( "id", mTweet.getId() );
		LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );

		finish();
	}

	/**
	 * Removes the comment from the adapter immediately, without waiting for the server delete on
	 * the background thread.
	 */
	private void deleteComment( final long commentId )
	{
		new Thread()
		{
			@Override
			public void run()
			{
				NdWeiboManager.getInstance( CommentListActivity.this ).deleteComment( commentId );
			}
		}.start();

		mAdapter.deleteComment( commentId );
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Positions count header views first. Position 0 opens the post dialog, other header positions
	 * do nothing, and a comment position is shifted by the header count: with one header, position
	 * 3 is adapter item 2. Returning false leaves the event unconsumed.
	 */
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
	{
		int headerViewsCount = ( (ListView)parent ).getHeaderViewsCount();
		if ( position < headerViewsCount )
		{
			if ( position == 0 )
			{
				showWeiboLongClickDialog();
			}
		}

		else
		{
			final Comment comment = mAdapter.getItem( position - ( (ListView)parent ).getHeaderViewsCount() );
			showCommentLongClickDialog( comment );
		}
		return false;
	}
}
