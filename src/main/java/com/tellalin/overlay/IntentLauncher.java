/*
 * Turns ad actions into Android intents and launches them: browser links, intent-scheme links, the
 * dialer, SMS, the camera, media players, calendar inserts, picture saving, and mail or app
 * sharing. Each public entry point checks its string input, builds an intent, and starts it. When
 * the context is a TellalinAdActivity it uses startActivityForResult with request code 100;
 * otherwise it uses startActivity. The three share entry points parse query-style parameters into
 * the shared recipient, subject, body, filePath and targetPackage fields. They may download an
 * attachment first, then hand off to sendShare, which builds its intent through createShareIntent.
 * Picture saving runs on a background thread and reports the new file to the media scanner.
 */
package com.tellalin.overlay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.CalendarEvent;
import com.tellalin.sdk.net.AssetDownloadRequest;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.CalendarUtils;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.FileUtils;
import com.tellalin.sdk.utils.StringUtils;
import com.tellalin.sdk.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IntentLauncher
{

	/**
	 * Used both to start activities and, when it is an Activity, to post file-share launches to
	 * its UI thread; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which most launches here
	 * set.
	 */
	private final Context context;

	/**
	 * Share state written by sendMail, shareToWhatsapp and shareToAnyApp and read again by the
	 * download callbacks when they fire, so a second share call made before an attachment download
	 * finishes changes what the first callback sends.
	 */
	private String recipient = "", subject = "", body = "", filePath = "", targetPackage = "";

	public IntentLauncher(final Context ctx)
	{
		this.context = ctx;
	}

	/**
	 * Builds an ACTION_SEND intent. With a recipient it becomes an email (message/rfc822) whose
	 * address is the text after the first colon; otherwise it is plain text. Example: recipient
	 * mailto:X gives EXTRA_EMAIL {X}, while a recipient with no colon gives an empty address.
	 */
	private Intent createShareIntent(final String recipient, final String subject, final String body,
									 final String targetPackage)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		if (StringUtils.isNotEmpty(recipient))
		{
			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient.contains(":") ? recipient.split(":")[1] : ""});
			shareIntent.setType("message/rfc822");
		} else
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
		}

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);

		// A package limits delivery to that one app; null or empty leaves the choice to the
		// system.
		if (StringUtils.isNotEmpty(targetPackage))
		{
			shareIntent.setPackage(targetPackage);
		}

		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return shareIntent;
	}

	/**
	 * Copies in to out in 1024-byte chunks until read returns -1. Any error is logged and not
	 * rethrown, so the caller carries on. Neither stream is closed here.
	 */
	private void copyStream(final InputStream in, final OutputStream out)
	{
		try
		{
			byte[] buffer = new byte[1024];

			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1)
			{
				out.write(buffer, 0, read);
			}
		} catch (final Throwable t)
		{
			Logger.printStackTrace("Error saving picture: ", t);
		}
	}

	/**
	 * Without a file the intent is started at once. With a file, the path first goes to the media
	 * scanner, whose callback supplies the content Uri that is attached as EXTRA_STREAM before a
	 * chooser is shown.
	 */
	private void sendShare(final String recipient, final String subject,
						   final String body, final String filePath, final String targetPackage)
	{

		final Intent shareIntent = createShareIntent(recipient,
				subject, body, targetPackage);

		if (StringUtils.isNotEmpty(filePath))
		{

			// An attachment turns a plain-text share into image/jpeg, while an email share keeps
			// message/rfc822.
			if (!"message/rfc822".equals(shareIntent.getType())) shareIntent.setType("image/jpeg");

			File shareFile = new File(filePath);

			MediaScannerConnection.scanFile(context, new String[]{shareFile.getAbsolutePath()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(final String path, final Uri uri) {

							// runOnUiThread needs an Activity, so with any other context nothing
							// is launched for a share that carries a file.
							if (!(context instanceof Activity))
								return;

							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {

									try {
										shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
										shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										if (context instanceof TellalinAdActivity)
											((TellalinAdActivity) context).startActivityForResult(Intent.createChooser(shareIntent, "Choose app to share"), 100);
										else
											context.startActivity(Intent.createChooser(shareIntent, "Choose app to share"));

									} catch (final ActivityNotFoundException e) {
										ToastUtils.showLongToast(context, "Share activity not found");
									}
								}
							});
						}
					}
			);


		} else
		{
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (context instanceof TellalinAdActivity)
				((TellalinAdActivity) context).startActivityForResult(shareIntent, 100);
			else {
				context.startActivity(shareIntent);
			}
		}

	}

	/**
	 * Returns Pictures/TellalinAd on external storage, creating it if needed. Returns null when
	 * storage is not mounted or the directory cannot be made.
	 */
	private File getPictureDirectory()
	{
		File pictureDir = null;

		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			final File parent = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			pictureDir = new File(parent, "TellalinAd");
			// mkdirs returns false when the directory already exists, so failure means a false
			// result and a missing directory.
			if (!pictureDir.mkdirs() && !pictureDir.exists())
			{
				Logger.e("Failed to create camera directory");
				pictureDir = null;
			}
		} else
		{
			Logger.e("External storage is not mounted READ/WRITE.");
		}

		return pictureDir;
	}

	/**
	 * Downloads imageUrl into a timestamped PNG in the picture directory, then asks the media
	 * scanner to index it; the success toast comes from the scan callback. It opens a network
	 * stream, so it runs off the main thread through savePictureAsync.
	 */
	@SuppressLint("SimpleDateFormat")
	private void savePicture(final String imageUrl)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		// The name has one-second resolution (img, then yyyy-MM-dd-HHmmss, then .png), so two
		// saves within the same second target the same file.
		final String filename = getPictureDirectory() + "/img" + sdf.format(new Date()) + ".png";

		Logger.d("Saving image into: " + filename);

		try
		{
			final File file = new File(filename);

			final InputStream in = new URL(imageUrl).openStream();
			// The nested finally blocks close the output before the input, and still close the
			// input if opening the output file fails.
			try
			{
				final OutputStream out = new FileOutputStream(file);
				try
				{
					copyStream(in, out);
				} finally
				{
					out.close();
				}
			} finally
			{
				in.close();
			}

			MediaScannerConnection.scanFile(
					context, new String[]{file.getAbsolutePath()}, null,
					new MediaScannerConnection.OnScanCompletedListener()
					{
						@Override
						public void onScanCompleted(final String path, final Uri uri)
						{
							Logger.d("File saves successfully to " + path
									+ ":" + uri);
							ToastUtils.showToast(context, "Picture Saved !");
						}
					});

			Logger.d("Saved image successfully");

		} catch (final Throwable t)
		{
			ToastUtils.showToast(context, "Failed to save picture ! " + t.getMessage());
			Logger.printStackTrace("Not able to save image due to invalid URL: ", t);
		}

	}

	/**
	 * Starts the system image-capture screen. A result can only come back to a TellalinAdActivity,
	 * under request code 100, and launch errors are only logged.
	 */
	public void openCamera()
	{
		try
		{
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (context instanceof TellalinAdActivity)
				((TellalinAdActivity) context).startActivityForResult(intent, 100);
			else
				context.startActivity(intent);

		} catch (final Throwable t)
		{
			Logger.printStackTrace(t);
		}
	}

	/**
	 * Opens the dialer without placing a call. phoneNumber is parsed as a whole URI, so the caller
	 * supplies the scheme, as in tel:NUMBER. Returns false on invalid input or when the device has
	 * no telephony radio. Launch exceptions are not caught here.
	 */
	public final boolean dialPhone(final String phoneNumber)
	{
		if (!DisplayUtils.isValid(phoneNumber)) return false;
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) return false;

		final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (context instanceof TellalinAdActivity)
			((TellalinAdActivity) context).startActivityForResult(intent, 100);
		else
			context.startActivity(intent);

		return true;
	}

	/**
	 * Returns false for an empty URI or when no activity resolves the parsed intent; that case
	 * does not use the fallback. Only an exception while parsing or launching falls back to
	 * opening fallbackUrl with ACTION_VIEW. That path returns false if the fallback is empty or
	 * also fails to start.
	 */
	public boolean openIntentUri(final String intentUri, final String fallbackUrl)
	{
		if (!StringUtils.isNotEmpty(intentUri)) return false;

		try
		{
			final Intent shareIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
			if (shareIntent != null)
			{
				// With CATEGORY_BROWSABLE added and component and selector cleared, the intent
				// resolves only through the filters of activities that accept browsable links,
				// never through a class named in the URI.
				shareIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				shareIntent.setComponent(null);
				// setSelector exists only from API 15, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					shareIntent.setSelector(null);
				}
			}
			if (shareIntent != null && shareIntent.resolveActivity(context.getPackageManager()) != null)
			{
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if (context instanceof TellalinAdActivity)
					((TellalinAdActivity) context).startActivityForResult(shareIntent, 100);
				else
					context.startActivity(shareIntent);
			} else
			{
				Logger.i("Invalid html card action!");
				return false;
			}
		} catch (final Throwable t2)
		{
			Logger.printStackTrace(t2);
			if (!StringUtils.isNotEmpty(fallbackUrl))
			{
				Logger.e("HTML card fallback URL is empty");
				return false;
			}

			Logger.i("HTML card fallback URL is: " + fallbackUrl);
			try
			{
				final Intent shareIntent = new Intent(Intent.ACTION_VIEW);
				shareIntent.setData(Uri.parse(fallbackUrl));
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if (context instanceof TellalinAdActivity)
					((TellalinAdActivity) context).startActivityForResult(shareIntent, 100);
				else
					context.startActivity(shareIntent);
			} catch (final Throwable t1)
			{
				Logger.i("html card Could not start Activity for " + fallbackUrl);
				return false;
			}
		}

		return true;
	}

	/**
	 * Takes JSON with description, summary, location, start and optional end, and adds a calendar
	 * event. With WRITE_CALENDAR on API 14 or later, it opens the system insert screen with times
	 * parsed to milliseconds. Otherwise it splits the date strings by hand and passes a
	 * CalendarEvent to CalendarUtils. Any failure, including a missing start, ends in a toast.
	 */
	@SuppressLint("SimpleDateFormat") public void addCalendarEvent(final String params)
	{
		if (!DisplayUtils.isValid(params)) return;

		try
		{
     		// Removes every backslash and unquotes embedded objects, so an object sent as an
     		// escaped string, "{\"a\":1}", becomes the nested object {"a":1}. Backslashes inside
     		// ordinary values are removed as well.
     		String jsonString = params.replace("\\", "").replace("\"{", "{");
			jsonString = jsonString.replace("}\"", "}");
			final JSONObject jsonObject = new JSONObject(jsonString);

			long start = 0, end = 0;

			final String title = jsonObject.optString("description", "Untitled"), location = jsonObject.optString("location", "unknown");
			final String notes = jsonObject.optString("summary");

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
					(AppUtils.hasPermission(context, Manifest.permission.WRITE_CALENDAR)))
			{

				final String _sds = jsonObject.getString("start");
				final String _eds = jsonObject.optString("end");

				final String startDate = _sds;
				final String endDate = _eds;

				// The minutes-only format is tried before the one with seconds. Z accepts an
				// offset like +0530 but not +05:30, hence the rewrite below.
				final String myFormatTwo = "yyyy-MM-dd'T'HH:mmZ", myFormatOne = "yyyy-MM-dd'T'HH:mm:ssZ";
				final String[] myFormats = {myFormatTwo, myFormatOne};

				final String[] startEndArray = new String[] { startDate, endDate};

				for (int index = 0; index < startEndArray.length; index++)
				{
					String dateStr = startEndArray[index];

					if (TextUtils.isEmpty(dateStr)) continue;

					// Drops the colon from a trailing offset: T10:30+05:30 becomes T10:30+0530.
					// The rewritten value is also stored back into the array.
					dateStr = startEndArray[index] = dateStr.replaceAll( "([+-]\\d\\d):(\\d\\d)$", "$1$2");

					boolean success = false;

					// Stops at the first format that parses; a failing format is logged and the
					// next one is tried. If none parse, start or end stays 0.
					for (int i = 0; !success && i < myFormats.length; i++)
					{

						final String dateFormat = myFormats[i];

						Throwable t;
						try
						{
							final SimpleDateFormat format = new SimpleDateFormat(dateFormat);

							if (index == 0) start = format.parse(dateStr).getTime();
							else end = format.parse(dateStr).getTime();

							success = true;

							break;

						} catch (final Throwable t2)
						{
							t = t2;
						}

						Logger.printStackTrace(t);

					}

				}

				final Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");

				intent.putExtra(CalendarContract.Events.TITLE, title);
				intent.putExtra(CalendarContract.Events.DESCRIPTION, notes);
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

				// Zero means absent or unparsed, so these extras are added only for positive
				// times.
				if (start > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
				if (end > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);

				if (context instanceof TellalinAdActivity)
					((TellalinAdActivity) context).startActivityForResult(intent, 100);
				else
					context.startActivity(intent);

			} else
			{

				// Each value is split at T into a date and a time-with-offset. An empty end reuses
				// the start parts, and a value without T throws when index 1 is read.
				final String startDate = jsonObject.optString("start", "").trim(), endDate = jsonObject.optString("end", "").trim();

				final String[] start_array = startDate.split("T");
				final String[] end_array = endDate.isEmpty() ? start_array : endDate.split("T");

				String start_date = start_array[0], end_date = end_array[0];

				// Splitting at the first sign drops the offset: 10:30+05:30 gives 10:30.
				final String[] start_time_array = start_array[1].split("[-+]");
				final String[] end_time_array = end_array[1].split("[-+]");

				final TimeZone defaultTimeZone = TimeZone.getDefault();
				final Pattern p = Pattern.compile("[-+]");
				final Matcher m = p.matcher(start_array[1]);

				TimeZone timeZone = defaultTimeZone;
				// The zone is taken from the start value only: the text from its first + or -
				// onward, prefixed with GMT. So +05:30 gives GMT+05:30; with no sign, the device
				// zone is kept.
				if (m.find())
				{
					timeZone = TimeZone.getTimeZone("GMT" + start_array[1].substring(m.start(), start_array[1].length()));
				}

				// Each becomes the date part, a space, then the time, e.g. date plus 10:30.
				start_date += " " + start_time_array[0];
				end_date += " " + end_time_array[0];

				final CalendarEvent calendarEvent = new CalendarEvent();
				calendarEvent.setTitle(title);
				calendarEvent.setDescription(notes);
				calendarEvent.setRecurrence("");
				calendarEvent.setReminder("");
				calendarEvent.setStartDate(start_date);
				calendarEvent.setEndDate(end_date);
				calendarEvent.setLocation(location);
				calendarEvent.setTimeZone(timeZone);

				CalendarUtils.addEvent(context, calendarEvent);
			}
		} catch (final Throwable t)
		{
			ToastUtils.showToast(context, "Failed to save event ! ");
		}
	}

	public void playVideo(final String url)
	{
		if (!DisplayUtils.isValid(url)) return;
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (context instanceof TellalinAdActivity)
				((TellalinAdActivity) context).startActivityForResult(intent, 100);
			else
				context.startActivity(intent);

		} catch (final Throwable t)
		{
			Logger.printStackTrace(t);
		}
	}

	public void playAudio(final String url)
	{
		if (!DisplayUtils.isValid(url)) return;
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "audio/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (context instanceof TellalinAdActivity)
				((TellalinAdActivity) context).startActivityForResult(intent, 100);
			else
				context.startActivity(intent);

		} catch (final Throwable t)
		{
			Logger.printStackTrace(t);
		}
	}

	/**
	 * Returns true once the VIEW intent is started, and false on invalid input or any launch
	 * error, such as no app handling the scheme.
	 */
	public boolean openUrl(final String url)
	{
		if (!DisplayUtils.isValid(url)) return false;

		try
		{

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));

			if (context instanceof TellalinAdActivity)
				((TellalinAdActivity) context).startActivityForResult(intent, 100);
			else
				context.startActivity(intent);

			return true;

		} catch (final Throwable t)
		{
			Logger.printStackTrace(t);
			return false;
		}
	}

	/**
	 * Runs savePicture on a new thread for each call, because it opens a network stream.
	 */
	public void savePictureAsync(final String url)
	{
		if (!DisplayUtils.isValid(url)) return;

		new Thread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					savePicture(url);
				} catch (final Throwable t)
				{
					Logger.printStackTrace("Could not save picture", t);
				}
			}
		}).start();
	}

	public boolean openSms(final String url)
	{
		if (!DisplayUtils.isValid(url)) return false;

		try
		{
			final Uri tmp = Uri.parse(url);

			if ("sms".equalsIgnoreCase(tmp.getScheme()))
			{
				Uri uri = tmp;

				if (url.contains("//"))
				{
					uri = Uri.parse(url.replace("//", ""));
				}

				final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if (context instanceof TellalinAdActivity)
					((TellalinAdActivity) context).startActivityForResult(intent, 100);
				else
					context.startActivity(intent);

				return true;

			} else if ("smsto".equalsIgnoreCase(tmp.getScheme()))
			{
				Uri uri = tmp;

				if (url.contains("//"))
				{
					uri = Uri.parse(url.replace("//", ""));
				}

				final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if (context instanceof TellalinAdActivity)
					((TellalinAdActivity) context).startActivityForResult(intent, 100);
				else
					context.startActivity(intent);

				return true;

			}
			return true;

		} catch (final Throwable t)
		{
			Logger.printStackTrace(t);
			return false;
		}

	}

	/**
	 * Parses input of the form ADDRESS?subject=..&body=..&file=.., URL-decoding each part. A
	 * downloadable file is fetched first. The share then goes out with the local path on success,
	 * or without an attachment on failure. The method returns true before that asynchronous share
	 * starts.
	 */
	public boolean sendMail(final String params)
	{
		if (!DisplayUtils.isValid(params)) return false;

		try
		{
			// Reset so an earlier call's values do not carry into this one. targetPackage is left
			// as is, but every sendShare call here passes null.
			recipient = subject = body = filePath = "";
			final String[] paramsArray = params.split("\\?");

			if (paramsArray.length > 0)
			{
				// The address keeps its scheme, e.g. mailto:X, which createShareIntent later cuts
				// at the colon.
				recipient = URLDecoder.decode(paramsArray[0].trim(), "UTF-8");

				if (paramsArray.length > 1)
				{

					final String dataParamsLocal = paramsArray[1].trim();
					if (StringUtils.isNotEmpty(dataParamsLocal))
					{
						final String[] dataParams = dataParamsLocal.split("&");

						if (dataParams.length > 0)
						{

							for (final String str : dataParams)
							{
								// Keys are found by substring, and a value runs from just after
								// its key to the end of the piece. Example: subject=Hi%20there
								// gives Hi there (8 characters skipped for subject=).
								if (str.contains("subject="))
								{
									subject = URLDecoder.decode(str.substring(
											str.indexOf("subject=") + 8, str.length()), "UTF-8");
								}

								if (str.contains("body="))
								{
									body = URLDecoder.decode(str.substring(
											str.indexOf("body=") + 5, str.length()), "UTF-8");
								}

								if (str.contains("file="))
								{
									filePath = URLDecoder.decode(str.substring(
											str.indexOf("file=") + 5, str.length()), "UTF-8");
								}
							}
						}

					}
				}
			}

			if (StringUtils.isNotEmpty(filePath) && FileUtils.isDownloadable(filePath))
			{
				final String md5 = AssetFileUtils.getHash(filePath, "TELLALIN");

				// The callbacks read recipient, subject and body from the fields at completion
				// time, not the values parsed in this call.
				new AssetDownloadRequest(context, filePath, md5, AssetFileUtils.getAssetDirectory(), new AssetDownloadRequest.AssetDownloadListener() {

					@Override
					public void onProgress(final double percentage)
					{

					}

					@Override
					public void onFailure(final Object callbackData)
					{
						onDownloadFailed((String) callbackData);
					}

					@Override
					public void onSuccess(final Object callbackData)
					{
						onDownloaded((String) callbackData);
					}

					public void onDownloaded(final String filePath)
					{
						sendShare(recipient, subject, body, filePath, null);
					}

					public void onDownloadFailed(final String failReason)
					{
						Logger.d("Failed to download attachment" + failReason);
						sendShare(recipient, subject, body, null, null);
					}

				}).execute();

			} else
			{
				sendShare(recipient, subject, body, null, null);
			}

		} catch (final Throwable t)
		{
			Logger.printStackTrace("Send Mail Failed", t);
			return false;
		}

		return true;
	}

	/**
	 * Same flow as shareToAnyApp, but targetPackage is fixed to one messaging app's package, so
	 * only that app can receive the text and optional attachment.
	 */
	public boolean shareToWhatsapp(final String params)
	{
		if (!DisplayUtils.isValid(params)) return false;

		try
		{
			targetPackage = "com.whatsapp";

			body = filePath = "";
			// Only the text between the first and second colon is read, so colons in values must
			// be percent-encoded. Input with no colon makes paramsArray[1] throw, and the method
			// returns false.
			final String[] paramsArray = params.split(":");

			if (paramsArray.length > 0)
			{

				final String dataParamsLocal = paramsArray[1].trim();

				if (StringUtils.isNotEmpty(dataParamsLocal))
				{
					final String[] dataParams = dataParamsLocal.split("&");

					if (dataParams.length > 0)
					{

						for (final String str : dataParams)
						{

							if (str.contains("body="))
							{
								body = URLDecoder.decode(str.substring(str.indexOf("body=") + 5,
										str.length()), "UTF-8");
							}

							if (str.contains("file="))
							{
								filePath = URLDecoder.decode(str.substring(str.indexOf("file=") + 5,
										str.length()), "UTF-8");
							}
						}
					}

				}
			}

			if (StringUtils.isNotEmpty(filePath) && FileUtils.isDownloadable(filePath))
			{
				final String md5 = AssetFileUtils.getHash(filePath, "TELLALIN");

				new AssetDownloadRequest(context, filePath, md5, AssetFileUtils.getAssetDirectory(), new AssetDownloadRequest.AssetDownloadListener() {

					@Override
					public void onProgress(final double percentage)
					{
					}

					@Override
					public void onFailure(final Object callbackData)
					{
						onDownloadFailed((String) callbackData);
					}

					@Override
					public void onSuccess(final Object callbackData)
					{
						onDownloaded((String) callbackData);
					}

					public void onDownloaded(final String filePath)
					{
						sendShare("", "", body, filePath, targetPackage);
					}

					public void onDownloadFailed(final String failReason)
					{
						Logger.d("Failed to download attachment" + failReason);
						sendShare("", "", body, null, targetPackage);
					}

				}).execute();

			} else
			{
				sendShare("", "", body, null, targetPackage);
			}

		} catch (final Throwable t)
		{
			Logger.printStackTrace("Send Mail Failed", t);
			return false;
		}

		return true;
	}

	/**
	 * Shares body text, plus an optional downloaded attachment, with any app the user picks. Input
	 * has the form PREFIX:body=..&file=..; for example, body=Hi%20there yields Hi there.
	 */
	public boolean shareToAnyApp(final String params)
	{
		if (!DisplayUtils.isValid(params)) return false;

		try
		{

			body = filePath = "";
			final String[] paramsArray = params.split(":");

			if (paramsArray.length > 0)
			{

				final String dataParamsLocal = paramsArray[1].trim();
				if (StringUtils.isNotEmpty(dataParamsLocal))
				{
					final String[] dataParams = dataParamsLocal.split("&");

					if (dataParams.length > 0)
					{

						for (final String str : dataParams)
						{

							if (str.contains("body="))
							{
								body = URLDecoder.decode(str.substring(str.indexOf("body=") + 5,
										str.length()), "UTF-8");
							}

							if (str.contains("file="))
							{
								filePath = URLDecoder.decode(str.substring(str.indexOf("file=") + 5,
										str.length()), "UTF-8");
							}
						}
					}

				}
			}

			// Only file values that FileUtils.isDownloadable accepts are fetched. Any other file
			// value is ignored, and the text is shared alone.
			if (StringUtils.isNotEmpty(filePath) && FileUtils.isDownloadable(filePath))
			{
				final String md5 = AssetFileUtils.getHash(filePath, "TELLALIN");

				new AssetDownloadRequest(context, filePath, md5, AssetFileUtils.getAssetDirectory(), new AssetDownloadRequest.AssetDownloadListener() {

					@Override
					public void onProgress(final double percentage)
					{
					}

					@Override
					public void onFailure(final Object callbackData)
					{
						onDownloadFailed((String) callbackData);
					}

					@Override
					public void onSuccess(final Object callbackData)
					{
						onDownloaded((String) callbackData);
					}

					public void onDownloaded(final String filePath)
					{
						sendShare("", "", body, filePath, null);
					}

					public void onDownloadFailed(final String failReason)
					{
						Logger.d("Failed to download attachment" + failReason);
						sendShare("", "", body, null, null);
					}

				}).execute();

			} else
			{
				sendShare("", "", body, null, null);
			}

		} catch (final Throwable t)
		{
			Logger.printStackTrace("Send Mail Failed", t);
			return false;
		}

		return true;
	}
}
