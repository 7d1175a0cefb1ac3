/*
 * Lets the user rotate a bitmap received through SendObjManager and apply one of ten image filters
 * picked from a gallery strip, then passes the result back. On creation the incoming bitmap is
 * written as a JPEG to external storage. Every filter run, reset and "show original" reloads that
 * file and applies matrix_spin_saved, the total rotation, so filters replace each other instead of
 * stacking. Rotation buttons turn editedBitmap one quarter turn at a time and keep
 * matrix_spin_saved in step. Filtering runs in processImageTask off the UI thread while a dialog
 * is up; OK stores editedBitmap back under actID, and both OK and cancel delete the temporary
 * file.
 */
package com.landedor.ui.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.fenzu.ui.R;
import com.landedor.manager.SendObjManager;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.filters.EdgeFilter;
import com.landedor.utils.filters.FeatherFilter;
import com.landedor.utils.filters.IImageFilter;
import com.landedor.utils.filters.IllusionFilter;
import com.landedor.utils.filters.Image;
import com.landedor.utils.filters.LomoFilter;
import com.landedor.utils.filters.OldPhotoFilter;
import com.landedor.utils.filters.PosterizeFilter;
import com.landedor.utils.filters.RainBowFilter;
import com.landedor.utils.filters.ReflectionFilter;
import com.landedor.utils.filters.SoftGlowFilter;
import com.landedor.utils.filters.ThresholdFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPhotoActivity extends BaseActivity {
	/**
	 * The camera folder on external storage; the temporary unedited copy is written here.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/DCIM/Camera");
	/**
	 * matrix_spin only ever holds the single quarter turn applied to the already rotated
	 * editedBitmap, while matrix_spin_saved holds the whole mDegree rotation applied to the
	 * unrotated file; after two right turns both steps use 90 but matrix_spin_saved is at 180.
	 */
	private Matrix matrix_spin;
	private Matrix matrix_spin_saved;
	private Gallery mGallery;
	private Button bt_ok;
	protected AlertDialog alertDialog;
	private ImageView iv_turnleft;
	private ImageView iv_turnright;
	private ImageView preView;
	private ImageView iv_original_image;
	private ImageView iv_show_original;
	private ImageFilterAdapter filterAdapter;
	/**
	 * Running rotation in degrees, never wrapped, so one left turn gives -90 and three right turns
	 * give 270, which is the same orientation.
	 */
	private int mDegree;
	private Button bt_cancel;

	private Bitmap editedBitmap;
	private ImageView iv_arrow;

	/**
	 * Unedited copy of the incoming bitmap and the source for every reload.
	 */
	private File savedPhoto = new File(PHOTO_DIR, "edit_temp_photo.jpg");
	private LinearLayout ll_filter_list;
	private ImageView iv_edit;

	private RelativeLayout rl_previous;

	private RelativeLayout rl_next;

	/**
	 * Index-aligned with images and with the adapter's filter list; each name is also the tag of
	 * that item's arrow view, so it serves as a lookup key.
	 */
	private String[] names = new String[] { "彩虹", "黑白", "柔化", "版画", "多重曝光",
			"淡雅LOMO", "色彩分离", "素描", "朦胧", "镜面" };

	private int[] images = new int[] { R.drawable.filter_caihong,
			R.drawable.filter_heibai, R.drawable.filter_rouhua,
			R.drawable.filter_banmian, R.drawable.filter_duochong,
			R.drawable.filter_danyalomo, R.drawable.filter_secaifenli,
			R.drawable.filter_sumiao, R.drawable.filter_menglong,
			R.drawable.filter_jingmian, };
	/**
	 * Size of the bitmap as received, used as the crop size when reloading the file before
	 * rotating, so it stays the unrotated size.
	 */
	private int bmWidth;
	private int bmHeight;
	/**
	 * -1 means no filter is applied; otherwise it is the index of the applied filter.
	 */
	private int mPosition = -1;
	/**
	 * Per-index selection flag read by getView, so rebound or recycled items show the arrow only
	 * on the selected filter.
	 */
	private Map<Integer, Boolean> selectList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_photo);
		this.preView = findImageViewById(R.id.edit_photo_iv_image);
		this.mGallery = (Gallery) findViewById(R.id.edit_photo_filter_list);
		this.bt_ok = findButtonById(R.id.edit_photo_bt_ok);
		this.iv_turnleft = findImageViewById(R.id.edit_photo_iv_turnleft);
		this.iv_turnright = findImageViewById(R.id.edit_photo_iv_turnright);
		this.iv_edit = findImageViewById(R.id.edit_photo_iv_edit);
		this.iv_show_original = findImageViewById(R.id.edit_photo_iv_show_original);
		this.iv_original_image = findImageViewById(R.id.edit_photo_iv_original_image);
		this.ll_filter_list = findLinearLayoutById(R.id.edit_photo_ll_filterlist);
		this.iv_arrow = findImageViewById(R.id.edit_photo_iv_arrow);
		this.rl_previous = findRelativeLayoutById(R.id.edit_photo_rl_previous);
		this.rl_next = findRelativeLayoutById(R.id.edit_photo_rl_next);
		this.bt_cancel = findButtonById(R.id.edit_photo_bt_cancel);

		this.bt_ok.setOnClickListener(this);
		this.bt_cancel.setOnClickListener(this);
		this.iv_turnleft.setOnClickListener(this);
		this.iv_turnright.setOnClickListener(this);
		this.iv_edit.setOnClickListener(this);
		this.iv_show_original.setOnClickListener(this);
		this.iv_original_image.setOnClickListener(this);
		this.rl_previous.setOnClickListener(this);
		this.rl_next.setOnClickListener(this);
		mGallery.setUnselectedAlpha(100);
		// Holding the button shows the unfiltered but rotated original, and releasing restores
		// editedBitmap; returning true consumes both events, so the view's own click handling does
		// not run for them.
		iv_show_original.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The file is decoded again on each press rather than kept in memory.
					preView.setImageBitmap(Bitmap.createBitmap(BitmapFactory
							.decodeFile(savedPhoto.getAbsolutePath()), 0, 0,
							bmWidth, bmHeight, matrix_spin_saved, true));
					return true;
				case MotionEvent.ACTION_UP:
					preView.setImageBitmap(editedBitmap);
					return true;
				}
				return false;
			}
		});
		this.matrix_spin = new Matrix();
		// A scale of 1 on both axes is the identity, so nothing is rotated until a turn is made.
		this.matrix_spin.setScale(1, 1);
		this.matrix_spin_saved = new Matrix();
		this.matrix_spin_saved.setScale(1, 1);

		// Without an actID extra nothing is loaded and the preview stays empty.
		int aid = getIntent().getIntExtra("actID", -1);
		if (aid != -1) {
			this.editedBitmap = (Bitmap) SendObjManager.getInstance()
					.get(aid);
			// Saved before any edit, so filters and resets can always start from the unedited
			// image. Without that copy nothing here can work, so the screen closes.
			if (!savePhotoToSD(editedBitmap)) {
				toast("您的手机sd卡不可用");
				finish();
			}
			this.bmWidth = this.editedBitmap.getWidth();
			this.bmHeight = this.editedBitmap.getHeight();
			this.preView.setImageBitmap(this.editedBitmap);
		}
		// Every filter starts unselected.
		selectList = new HashMap<Integer, Boolean>();
		for (int i = 0; i < names.length; i++) {
			selectList.put(i, false);
		}
		LoadImageFilter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_photo_iv_turnright:
			turnRight();
			break;
		case R.id.edit_photo_iv_turnleft:
			turnLeft();
			break;
		case R.id.edit_photo_rl_previous:
			preFilter();
			break;
		case R.id.edit_photo_rl_next:
			nextFilter();
			break;
		case R.id.edit_photo_iv_original_image:
			resetImage();
			break;
		case R.id.edit_photo_iv_edit:
			toggleFilterListVisible();
			break;
		case R.id.edit_photo_bt_cancel:
			finishThis();
			break;
		case R.id.edit_photo_bt_ok:
			// Replaces the object stored under actID with the edited bitmap so the caller can read
			// it from the returned intent's actID.
			SendObjManager.getInstance().add(this.actID, this.editedBitmap);
			Intent intent = new Intent(this, EditPhotoActivity.class);
			debug("edit photo activity id is " + this.actID);
			intent.putExtra("actID", this.actID);
			setResult(RESULT_OK, intent);
			finishThis();
			break;
		}

	}

	@Override
	public void refresh(Task rst) {

	}

	/**
	 * setSelection(1) only centres the second item visually; mPosition stays -1 until a filter is
	 * actually applied.
	 */
	private void LoadImageFilter() {
		this.filterAdapter = new ImageFilterAdapter(this);
		this.mGallery.setAdapter(this.filterAdapter);
		this.mGallery.setSelection(1);
		this.mGallery.setAnimationDuration(3000);
		this.mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no filter applied, iv_arrow marks the original image, so it is hidden once
				// a filter is chosen.
				if (mPosition == -1) {
					iv_arrow.setVisibility(View.INVISIBLE);
				} else {
					// Gallery only holds views for items on screen, so the previous arrow may not
					// exist; clearing its selectList flag covers it when it is rebound.
					if (EditPhotoActivity.this.mGallery
							.findViewWithTag(names[mPosition]) != null) {
						EditPhotoActivity.this.mGallery.findViewWithTag(
								names[mPosition]).setVisibility(
								View.INVISIBLE);
					}
					selectList.put(mPosition, false);
					filterAdapter.notifyDataSetChanged();
				}
				EditPhotoActivity.this.mGallery.findViewWithTag(
						names[position]).setVisibility(View.VISIBLE);
				selectList.put(position, true);
				mPosition = position;
				IImageFilter filter = (IImageFilter) filterAdapter
						.getItem(position);
				// The task filters the reloaded original, not the current editedBitmap, so picking
				// another filter replaces the previous effect.
				new processImageTask(EditPhotoActivity.this, filter)
						.execute();
			}
		});
	}

	/**
	 * Deleting the file here means nothing can reload the original after this call.
	 */
	private void finishThis() {
		this.savedPhoto.delete();
		EditPhotoActivity.this.finish();
		animationForOld();
	}

	private void turnLeft() {
		this.mDegree -= 90;
		// setRotate replaces the matrix contents, so each call applies exactly one quarter turn,
		// not an accumulated angle.
		this.matrix_spin.setRotate(-90);
		this.matrix_spin_saved.setRotate(this.mDegree);
		// A 90-degree turn swaps width and height, e.g. 800×600 becomes 600×800.
		this.editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0,
				editedBitmap.getWidth(), editedBitmap.getHeight(),
				this.matrix_spin, true);
		this.preView.setImageBitmap(editedBitmap);
	}

	private void turnRight() {
		this.mDegree += 90;
		this.matrix_spin.setRotate(90);
		this.matrix_spin_saved.setRotate(this.mDegree);
		this.editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0,
				editedBitmap.getWidth(), editedBitmap.getHeight(),
				this.matrix_spin, true);
		this.preView.setImageBitmap(editedBitmap);
	}

	/**
	 * Clears the filter selection and rotation, then reloads the file with no matrix, giving the
	 * image exactly as received.
	 */
	private void resetImage() {
		if (mPosition != -1) {
			if (EditPhotoActivity.this.mGallery
					.findViewWithTag(names[mPosition]) != null) {
				EditPhotoActivity.this.mGallery.findViewWithTag(
						names[mPosition]).setVisibility(View.INVISIBLE);
			}
			selectList.put(mPosition, false);
			filterAdapter.notifyDataSetChanged();
			iv_arrow.setVisibility(View.VISIBLE);
			mPosition = -1;
		}
		this.mDegree = 0;
		this.matrix_spin.setRotate(0);
		this.matrix_spin_saved.setRotate(0);
		this.editedBitmap = Bitmap.createBitmap(BitmapFactory
				.decodeFile(savedPhoto.getAbsolutePath()), 0, 0, bmWidth,
				bmHeight, null, true);
		this.preView.setImageBitmap(editedBitmap);
	}

	/**
	 * Switches only between VISIBLE and GONE; an INVISIBLE list is left unchanged.
	 */
	private void toggleFilterListVisible() {
		if (ll_filter_list.getVisibility() == View.VISIBLE) {
			ll_filter_list.setVisibility(View.GONE);
		} else if (ll_filter_list.getVisibility() == View.GONE) {
			ll_filter_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only while the filter list is shown and a filter is applied; stepping back from index 0
	 * leaves mPosition at -1 and shows the rotated original instead of running a filter.
	 */
	private void preFilter() {
		if (mPosition >= 0 && ll_filter_list.getVisibility() == View.VISIBLE) {
			if (EditPhotoActivity.this.mGallery
					.findViewWithTag(names[mPosition]) != null) {
				EditPhotoActivity.this.mGallery.findViewWithTag(
						names[mPosition]).setVisibility(View.INVISIBLE);
			}
			selectList.put(mPosition, false);
			mPosition--;
			if (mPosition == -1) {
				this.editedBitmap = Bitmap.createBitmap(BitmapFactory
						.decodeFile(savedPhoto.getAbsolutePath()), 0, 0,
						bmWidth, bmHeight, matrix_spin_saved, true);
				this.preView.setImageBitmap(editedBitmap);
				iv_arrow.setVisibility(View.VISIBLE);
			} else {
				if (EditPhotoActivity.this.mGallery
						.findViewWithTag(names[mPosition]) != null) {
					EditPhotoActivity.this.mGallery.findViewWithTag(
							names[mPosition]).setVisibility(View.VISIBLE);
				}
				selectList.put(mPosition, true);
				IImageFilter filter = (IImageFilter) filterAdapter
						.getItem(mPosition);
				// The second argument animates the gallery to the new item.
				this.mGallery.setSelection(mPosition, true);
				new processImageTask(this, filter).execute();
			}
		}
	}

	private void nextFilter() {
		// Upper bound keeps mPosition at most names.length - 1, i.e. 9; starting from -1 the first
		// press applies filter 0.
		if (mPosition < names.length - 1
				&& ll_filter_list.getVisibility() == View.VISIBLE) {
			if (mPosition == -1) {
				iv_arrow.setVisibility(View.INVISIBLE);
			} else {
				if (EditPhotoActivity.this.mGallery
						.findViewWithTag(names[mPosition]) != null) {
					EditPhotoActivity.this.mGallery.findViewWithTag(
							names[mPosition]).setVisibility(View.INVISIBLE);
				}
				selectList.put(mPosition, false);
			}
			mPosition++;
			if (EditPhotoActivity.this.mGallery
					.findViewWithTag(names[mPosition]) != null) {
				EditPhotoActivity.this.mGallery.findViewWithTag(
						names[mPosition]).setVisibility(View.VISIBLE);
			}
			selectList.put(mPosition, true);
			IImageFilter filter = (IImageFilter) filterAdapter
					.getItem(mPosition);
			this.mGallery.setSelection(mPosition, true);
			new processImageTask(EditPhotoActivity.this, filter)
					.execute();
		}
	}

	/**
	 * The first call only creates the dialog through getAlertDialog and does not call show here;
	 * later calls show the kept instance.
	 */
	protected void alertDialogShow() {
		if (alertDialog != null) {
			alertDialog.show();
		} else {
			alertDialog = this.getAlertDialog();
		}
	}

	public class processImageTask extends AsyncTask<Void, Void, Bitmap> {
		private IImageFilter filter;
		private Activity activity = null;

		public processImageTask(Activity act, IImageFilter imgf) {
			filter = imgf;
			this.activity = act;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			alertDialogShow();
		}

		@Override
		public Bitmap doInBackground(Void... param) {

			Image img = null;
			try {
				Bitmap tempBitmap = Bitmap.createBitmap(BitmapFactory
						.decodeFile(savedPhoto.getAbsolutePath()), 0, 0,
						bmWidth, bmHeight, matrix_spin_saved, true);
				img = new Image(tempBitmap);

				if (filter == null) {
					Log.d("TAGD", "filter is null");
				} else {
					img = filter.process(img);
					img.copyPixelsFromBuffer();
				}
				return img.getImage();
			} catch (Exception e) {
				e.printStackTrace(System.err);
				// On failure the output bitmap is freed and null is returned, which onPostExecute
				// treats as no change.
				if (img != null && !img.destImage.isRecycled()) {
					img.destImage.recycle();
					img.destImage = null;
					System.gc();
				}
				return null;
			} finally {
				// Frees the decoded source bitmap held as img.image on success and failure alike.
				if (img != null && !img.image.isRecycled()) {
					img.image.recycle();
					img.image = null;
					System.gc();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves both the preview and editedBitmap as they were, but the dialog
			// is still dismissed.
			if (result != null) {
				super.onPostExecute(result);
				EditPhotoActivity.this.preView.setImageBitmap(result);
				editedBitmap = result;
			}
			alertDialog.cancel();
		}
	}

	/**
	 * Holds the ten filters in the same order as names and images; every entry gets the same
	 * filterID drawable, and getView takes its thumbnail from images instead.
	 */
	public class ImageFilterAdapter extends BaseAdapter {
		private Context mContext;
		private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();

		public ImageFilterAdapter(Context c) {
			mContext = c;
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new RainBowFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new OldPhotoFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new FeatherFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new ThresholdFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new IllusionFilter(3)));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new LomoFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new PosterizeFilter(2)));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new EdgeFilter()));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new SoftGlowFilter(10, 0.1f, 0.1f)));
			filterArray.add(new FilterInfo(R.drawable.default_avatar,
					new ReflectionFilter(false)));
		}

		public int getCount() {
			return filterArray.size();
		}

		/**
		 * Returns the filter itself rather than the FilterInfo, or null past the end.
		 */
		public Object getItem(int position) {
			return position < filterArray.size() ? filterArray.get(position).filter
					: null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled item view when given one and inflates filter_item only otherwise.
			if (convertView == null) {
				convertView = inflate(R.layout.filter_item);
			}
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.filter_item_preview);
			imageview.setImageDrawable(getDrawable(images[position]));
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);

			TextView textview = (TextView) convertView
					.findViewById(R.id.filter_item_text);
			textview.setText(names[position]);

			ImageView arrow = (ImageView) convertView
					.findViewById(R.id.filter_item_arrow);
			// Tagging the arrow with the filter name is what lets findViewWithTag locate it from
			// the activity.
			arrow.setTag(names[position]);
			// Visibility is set in both branches because a reused view may still carry the arrow
			// state of another position.
			if (selectList.get(position)) {
				arrow.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class FilterInfo {
			public int filterID;
			public IImageFilter filter;

			public FilterInfo(int filterID, IImageFilter filter) {
				this.filterID = filterID;
				this.filter = filter;
			}
		}
	}

	/* 存储图片到SD卡 */
	private boolean savePhotoToSD(Bitmap photoBitmap) {
		// Creates the camera folder if it is missing so the FileOutputStream can open the file.
		PHOTO_DIR.mkdirs();// 创建文件夹
		boolean sucess = false;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(savedPhoto));

			// JPEG at quality 80, so the saved copy is lossy and is what all later reloads start
			// from.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 将图片压缩到流中

			bos.flush();

			bos.close();
			// Set only after flush and close succeed; any IOException leaves the result false,
			// which onCreate uses to close the screen.
			sucess = true;
		} catch (IOException e) {
			// 保存错误
			try {
				if (bos != null) bos.close();
			} catch (IOException e1) {
			}
		}

		return sucess;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
