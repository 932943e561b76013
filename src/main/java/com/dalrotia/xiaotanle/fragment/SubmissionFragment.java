/*
 * Lets the user pick a picture, type text and submit both as a post. The picture comes from the
 * brower_url argument or the gallery picker and is stored in picPath. onClick turns picPath into a
 * local file, starts SubmissionPhotoTask and disables the button. The task's callbacks then either
 * close the screen or re-enable the button.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.Task.SubmissionPhotoTask;
import com.dalrotia.xiaotanle.enty.ActicleList;
import com.dalrotia.xiaotanle.enty.UserLogin;

import java.io.File;

/**
 * 投稿：选择图片并填写文字，通过SubmissionPhotoTask提交（参数brower_url为预先带入的图片路径或地址）
 */
public class SubmissionFragment extends BaseFragment implements View.OnClickListener, SubmissionPhotoTask.SubmissionPhotoCallBack {
	private static final int REQ_SELECT_PHOTO = 1001;
	private ImageView image;
	private EditText editText;
	private Button submit;
	/** 图片的本地路径或网络地址 */
	private String picPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActivityListener.ActionbarChage("投稿");
		view = inflater.inflate(R.layout.submission_fragment, container, false);
		image = (ImageView) view.findViewById(R.id.submission_image);
		editText = (EditText) view.findViewById(R.id.submission_edittext);
		submit = (Button) view.findViewById(R.id.submission_button);
		image.setOnClickListener(this);
		submit.setOnClickListener(this);
		if (getArguments() != null && getArguments().getString("brower_url") != null) {
			showPicture(getArguments().getString("brower_url"));
		}
		return view;
	}

	private void showPicture(String path) {
		picPath = path;
		imageLoader.displayImage(path.contains("://") ? path : "file://" + path, image, options1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submission_image:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQ_SELECT_PHOTO);
			break;
		case R.id.submission_button:
			// The text may be empty after trimming; only the picture is required.
			String content = editText.getText().toString().trim();
			if (picPath == null) {
				Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_LONG).show();
				break;
			}
			// A picture from the web is uploaded from the image loader's disk cache.
			String file = picPath;
			if (picPath.contains("://")) {
				File cache = DiscCacheUtils.findInCache(picPath, imageLoader.getDiskCache());
				// Until the loader has cached the web image there is no file to upload, so the
				// submit is refused.
				if (cache == null) {
					Toast.makeText(getActivity(), "图片加载中，请稍候", Toast.LENGTH_LONG).show();
					break;
				}
				file = cache.getAbsolutePath();
			}
			// The button stays disabled until SubmissionPhotoError re-enables it, which blocks
			// duplicate submissions.
			submit.setEnabled(false);
			SubmissionPhotoTask task = new SubmissionPhotoTask();
			task.setSharePhotoCallBack(this);
			// The task receives the file path, the user id and the text, in that order.
			task.execute(file, UserLogin.getUserLogin(getActivity()).UserId, content);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_SELECT_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			// A file URI already carries the path. Other URIs are resolved through the media
			// store's DATA column, and nothing is shown when the cursor is empty.
			if ("file".equals(uri.getScheme())) {
				showPicture(uri.getPath());
			} else {
				Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						showPicture(cursor.getString(0));
					cursor.close();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void SubmissionPhotoAccess() {
		Toast.makeText(getActivity(), "投稿成功，请等待审核", Toast.LENGTH_LONG).show();
		// With two back stack entries, popping leaves one, and the action bar is hidden before
		// that pop.
		if (getFragmentManager().getBackStackEntryCount() == 2) {
			ActivityListener.CallhideActionBar();
		}
		getFragmentManager().popBackStack();
	}

	@Override
	public void SubmissionPhotoError() {
		submit.setEnabled(true);
		Toast.makeText(getActivity(), "投稿失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * These list hooks are required by BaseFragment and are left empty because this screen shows
	 * no article list.
	 */
	@Override
	protected void sinitData(ActicleList actList) {
	}

	@Override
	protected void MoreData(ActicleList actList) {
	}

	@Override
	protected void MoreRequset() {
	}

	@Override
	protected void cache(int falg, int isize) {
	}

	@Override
	protected void onScrooltitleAnimation(AbsListView view, int firstVisibleItem) {
	}
}
