package com.elnenor.album.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTransitionOptions {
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
		}

		protected ViewAttrs(Parcel in) {
			// Reads follow writeToParcel exactly: shapeType, left, top, right, bottom.
			this.shapeType = in.readInt();
			this.left = in.readFloat();
			this.top = in.readFloat();
			this.right = in.readFloat();
			this.bottom = in.readFloat();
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
	}

}
