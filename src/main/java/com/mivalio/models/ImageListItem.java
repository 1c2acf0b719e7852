/*
 * Holds one image entry (its local and server URLs, an upload event state and a caption) and
 * carries it between Android components as a Parcelable; the private parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package com.mivalio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivalio.appdata.Constants.ActionEvent;

public class ImageListItem implements Parcelable
{
	private int position;
	private String imageUrl;
	private String serverUrl;
	private ActionEvent event;
	private String caption;

	/**
	 * Both URLs start as the given url and the event starts as SUCCESSFULLY_UPLOADED; position
	 * stays 0 and caption stays null until they are changed.
	 */
	public ImageListItem(String url)
	{
		imageUrl = url;
		serverUrl = url;
		event = ActionEvent.SUCCESSFULLY_UPLOADED;
	}

	private ImageListItem(Parcel parcel)
	{
		position = parcel.readInt();
		imageUrl = parcel.readString();
		serverUrl = parcel.readString();
		event = (ActionEvent) parcel.readSerializable();
		caption = parcel.readString();
	}

	public ActionEvent getEvent()
	{
		return event;
	}

	public void setEvent(ActionEvent state)
	{
		event = state;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Any change to the order or number of writes here needs the same change in the parcel
	 * constructor, or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(position);
		dest.writeString(imageUrl);
		dest.writeString(serverUrl);
		dest.writeSerializable(event);
		dest.writeString(caption);
	}

	public static final Parcelable.Creator<ImageListItem> CREATOR = new Parcelable.Creator<ImageListItem>()
	{
		@Override
		public ImageListItem createFromParcel(Parcel source)
		{
			return new ImageListItem(source);
		}

		@Override
		public ImageListItem[] newArray(int size)
		{
			return new ImageListItem[size];
		}
	};

	public void setUrl(String url)
	{
		imageUrl = url;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public String getServerUrl()
	{
		return this.serverUrl;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

}
