package com.elnenor.album.tool;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public class EasyTransitionOptions {
	private ArrayList<ViewAttrs> attrs = new ArrayList<>();

	/**
	 * Records where each view stands on the screen now (id, top-left corner and size), so the page
	 * opened next can grow its view of the same id from there.
	 */
	public static EasyTransitionOptions makeTransitionOptions(View... views) {
		EasyTransitionOptions options = new EasyTransitionOptions();
		for (View view : views) {
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			ViewAttrs attrs = new ViewAttrs();
			attrs.id = view.getId();
			attrs.startX = loc[0];
			attrs.startY = loc[1];
			attrs.width = view.getWidth();
			attrs.height = view.getHeight();
			options.attrs.add(attrs);
		}
		return options;
	}

	public ArrayList<ViewAttrs> getAttrs() {
		return attrs;
	}

	/**
	 * Parcelable snapshot of a view's bounds and shape type, handed across a transition.
	 */
	public static class ViewAttrs implements Parcelable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the read order in the Parcel constructor; it differs from the
			// field declaration order.
			dest.writeInt(this.shapeType);
			dest.writeFloat(this.left);
			dest.writeFloat(this.top);
			dest.writeFloat(this.right);
			dest.writeFloat(this.bottom);
			dest.writeInt(this.id);
			dest.writeFloat(this.startX);
			dest.writeFloat(this.startY);
			dest.writeFloat(this.width);
			dest.writeFloat(this.height);
		}

		public ViewAttrs() {
		}

		protected ViewAttrs(Parcel in) {
			// Reads follow writeToParcel exactly: shapeType, left, top, right, bottom, then the view's id,
			// start corner and size.
			this.shapeType = in.readInt();
			this.left = in.readFloat();
			this.top = in.readFloat();
			this.right = in.readFloat();
			this.bottom = in.readFloat();
			this.id = in.readInt();
			this.startX = in.readFloat();
			this.startY = in.readFloat();
			this.width = in.readFloat();
			this.height = in.readFloat();
		}


		public static final Parcelable.Creator<ViewAttrs> CREATOR = new Parcelable.Creator<ViewAttrs>() {
			@Override
			public ViewAttrs createFromParcel(Parcel dest) {
				return new ViewAttrs(dest);
			}

			@Override
			public ViewAttrs[] newArray(int size) {
				return new ViewAttrs[size];
			}
		};

		public float left;
		public float right;
		public float top;
		public float bottom;
		public int shapeType;
		public int id;
		public float startX;
		public float startY;
		public float width;
		public float height;
	}

}
