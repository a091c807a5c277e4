/*
 * Builds launch requests for a target app as Bundles of string fields, and also adapts many
 * framework callbacks onto one object chosen by a numeric role. Role 29 keeps that Bundle:
 * fromJson, fromBundle and forPackage fill it through putValue under keys from keyFor or with a
 * "launch_" prefix, and fromJson and fromBundle call validate, which requires the package key. The
 * Context constructor, for any role but 15, builds a request queue over a disk cache and starts
 * its cache and network dispatcher threads. getInstance keeps one such queue object in the static
 * instance, and shutdownVolley stops its threads and clears it. Other constructors wrap content
 * info, handlers, text fields and inset controllers, and each remaining method casts target back
 * to what its role stored.
 */
package agent.request;

import compat.ContentBuilder;
import compat.ContentInfoWrapper;
import compat.ContentSource;
import compat.FlingTarget;
import compat.InsetsControllerHolder;
import compat.InsetsListener;
import compat.WindowInsetsImpl;
import compat.WindowInsetsWrapper;

import app.state.FragmentHost;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.AgentUtils;
import app.headset.HeadsetProfile;
import util.BitUtils;

import network.RequestQueue;
import responses.WorkRequestBuilder;
import net.NetworkThread;
import net.CacheThread;
import net.HandlerExecutor;

import helper.Holder;
import helper.LoaderCallback;
import loader.LoadTask;
import cache.DiskCache;
import http.ConnectionStack;
import accessibility.NodeProvider;
import accessibility.NodeInfo;
import accessibility.ViewCommand;
import text.TextHelper;
import content.ContentInfoBuilders;
import emoji.NamedThreadFactory;
import emoji.MetadataLoader;
import callback.PostAction;
import app.work.constraints.BackgroundTask;
import layout.ChildParams;
import profile.DiagnosticsListener;
import support.Delegate;

import popup.MenuModel;
import popup.CascadingPopup;
import popup.PopupInfo;
import popup.MenuEntry;
import popup.HoverTask;

import widget.MenuHoverListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves many roles chosen by kind; each method casts target to the type its role
 * stored, so calling a method meant for another role throws ClassCastException.
 */
public class LaunchRequest implements InsetsListener, ContentBuilder, ContentSource, ViewCommand, FlingTarget, DiagnosticsListener, MetadataLoader, Delegate, MenuHoverListener
{
	/**
	 * Queue holder set lazily by getInstance and cleared by shutdownVolley, so a later getInstance
	 * call builds and starts a fresh queue.
	 */
	public static LaunchRequest instance;
	// kind selects the role of this instance, target holds the object used by that role.
	public final int kind;
	/**
	 * Not final because roles replace it after construction: fromBundle swaps in a new Bundle and
	 * shutdownVolley sets it to null.
	 */
	public Object target;

	public LaunchRequest(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	public LaunchRequest(int kind)
	{
		this.kind = kind;
		// Only roles 9 and 29 create their object here; any other role leaves target null.
		switch(kind)
		{
		case 9:
			this.target = new NodeProvider(this);
			break;
		case 29:
			this.target = new Bundle();
			break;
		}
	}

	/**
	 * Role 8 for window insets control: on API R and above target is an InsetsControllerHolder for
	 * the view; below that it is a nested role 7 request holding the view itself, the form
	 * hideSoftInput casts to View.
	 */
	public LaunchRequest(View view)
	{
		this.kind = 8;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			InsetsControllerHolder controllerHolder = new InsetsControllerHolder(7, view);
			controllerHolder.view = view;
			this.target = controllerHolder;
		}
		else
		{
			this.target = new LaunchRequest(7, view);
		}
	}

	public LaunchRequest(ContentInfo contentInfo)
	{
		this.kind = 6;
		// getClass() serves as a null check, so a null contentInfo fails here with
		// NullPointerException rather than in a later getter.
		contentInfo.getClass();
		this.target = contentInfo;
	}

	public LaunchRequest(TextView textView)
	{
		this.kind = 17;
		this.target = new TextHelper(textView);
	}

	public LaunchRequest(EditText editText)
	{
		this.kind = 16;
		this.target = new Holder(editText);
	}

	public LaunchRequest(Handler handler)
	{
		this.kind = 3;
		this.target = new HandlerExecutor(0, handler);
	}

	public LaunchRequest(ClipData clipData, int source)
	{
		this.kind = 5;
		this.target = ContentInfoBuilders.create(clipData, source);
	}

	/**
	 * Role 15 keeps only the application context; every other role, including 0 from getInstance,
	 * builds and starts a request queue.
	 */
	public LaunchRequest(Context context, int kind)
	{
		this.kind = kind;
		switch(kind)
		{
		case 15:
			this.target = context.getApplicationContext();
			return;
		default:
			RequestQueue requestQueue = new RequestQueue(new DiskCache(context.getApplicationContext().getCacheDir()), new Holder(new ConnectionStack(2)));
			this.target = requestQueue;
			NetworkThread[] networkThreads = requestQueue.networkThreads;
			CacheThread cacheThread = requestQueue.cacheThread;
			// Any dispatchers already on the queue are told to quit and interrupted before new
			// ones start, so old threads do not keep running alongside the new ones.
			if(cacheThread != null)
			{
				cacheThread.quit = true;
				cacheThread.interrupt();
			}
			for(NetworkThread networkThread : requestQueue.networkThreads)
			{
				if(networkThread != null)
				{
					networkThread.quit = true;
					networkThread.interrupt();
				}
			}
			// Every new dispatcher shares these same queues, cache and delivery, which is how
			// requests move from the cache thread to the network threads.
			PriorityBlockingQueue cacheQueue = requestQueue.cacheQueue;
			PriorityBlockingQueue networkQueue = requestQueue.networkQueue;
			DiskCache cache = requestQueue.cache;
			LaunchRequest delivery = requestQueue.delivery;
			(requestQueue.cacheThread = new CacheThread(cacheQueue, networkQueue, cache, delivery)).start();
			// One network thread is created and started for each slot of the queue's
			// networkThreads array, replacing whatever the slot held.
			for(int index = 0; index < networkThreads.length; index++)
			{
				NetworkThread networkThread = new NetworkThread(networkQueue, requestQueue.network, cache, delivery);
				networkThreads[index] = networkThread;
				networkThread.start();
			}
			Log.i("DEMO-VOLLEY", "Volley RequestQueue initialized with 2 dispatcher threads");
		}
	}

	/**
	 * Stops the shared queue's dispatchers, then nulls both the queue reference and instance; if
	 * no instance exists, or its target is already null, nothing happens.
	 */
	public static void shutdownVolley()
	{
		RequestQueue requestQueue;
		LaunchRequest launchRequest = instance;
		if(launchRequest != null)
		{
			if((RequestQueue)launchRequest.target != null)
			{
				Log.i("DEMO-VOLLEY", "Shutting down Volley RequestQueue");
				requestQueue = (RequestQueue)instance.target;
				CacheThread cacheThread = requestQueue.cacheThread;
				if(cacheThread != null)
				{
					cacheThread.quit = true;
					cacheThread.interrupt();
				}
				for(NetworkThread networkThread : requestQueue.networkThreads)
				{
					if(networkThread != null)
					{
						networkThread.quit = true;
						networkThread.interrupt();
					}
				}
				instance.target = null;
				instance = null;
			}
		}
	}

	// Maps a field ordinal (1..18) to its launch bundle key.
	public static String keyFor(int i)
	{
		String name;
		switch(i)
		{
		case 1:
			name = "Name";
			break;
		case 2:
			name = "Package";
			break;
		case 3:
			name = "AppId";
			break;
		case 4:
			name = "Activity";
			break;
		case 5:
			name = "PackVersion";
			break;
		case 6:
			name = "HomeVersion";
			break;
		case 7:
			name = "UserId";
			break;
		case 8:
			name = "Locale";
			break;
		case 9:
			name = "Height";
			break;
		case 10:
			name = "AppBuild";
			break;
		case 11:
			name = "InstallId";
			break;
		case 12:
			name = "SessionIndex";
			break;
		case 13:
			name = "Dist";
			break;
		case 14:
			name = "Params";
			break;
		case 15:
			name = "LaunchModule";
			break;
		case 16:
			name = "StoreKey";
			break;
		case 17:
			name = "ForceUpdate";
			break;
		case 18:
			name = "ApkPath";
			break;
		default:
			// Any ordinal outside 1..18 throws NullPointerException through throw null, so callers
			// must pass only known ordinals.
			throw null;
		}
		// The stored key is the lowered form, for example 2 gives "package", 3 gives "appId" and
		// 13 gives "dist".
		return decapitalize(name);
	}

	public static String decapitalize(String name)
	{
		// Lowers only the first character using the default locale, so "InstallId" becomes
		// "installId"; an empty name throws StringIndexOutOfBoundsException from substring.
		return name.substring(0, 1).toLowerCase(Locale.getDefault()) + name.substring(1);
	}

	/**
	 * Returns null when the object or the key is missing, reading fails, or the value is blank after trimming.
	 */
	public static String getTrimmed(JSONObject object, String key)
	{
		if(object != null && object.has(key))
		{
			try
			{
				String string = object.getString(key);
				String trimmed;
				if(string == null)
				{
					trimmed = null;
				}
				else
				{
					trimmed = string.trim();
				}
				if(trimmed != null && !trimmed.isEmpty())
				{
					return trimmed;
				}
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}

	public static LaunchRequest fromBundle(Bundle bundle) throws Exception
	{
		LaunchRequest request = new LaunchRequest(29);
		// Replaces the Bundle the role 29 constructor made, so only keys copied below end up in
		// the request.
		request.target = new Bundle();
		for(String key : bundle.keySet())
		{
			// Matching uses the decapitalized key but the value is stored under the key as given,
			// so "AppId" matches ordinal 3 and is copied as "AppId".
			String name = decapitalize(key);
			int[] ordinals = BitUtils.values(18);
			int length = ordinals.length;
			int i = 0;
			// Copies known field keys and "launch_" parameters only.
			while(true)
			{
				if(i < length)
				{
					if(!keyFor(ordinals[i]).equals(name))
					{
						i++;
						continue;
					}
				}
				else if(!key.startsWith("launch_"))
				{
					break;
				}
				((Bundle)request.target).putString(key, bundle.getString(key));
				break;
			}
		}
		request.validate();
		request.validate();
		return request;
	}

	public static LaunchRequest fromJson(String json)
	{
		// Every failure, checked or not, leaves through sneakyThrow, so callers get the original
		// exception even though the method declares none.
		try
		{
			JSONObject object;
			try
			{
				object = new JSONObject(json);
			}
			catch(Exception e)
			{
				// A parse error is replaced by one generic message and its cause is dropped.
				throw new Exception("Invalid launch request, corrupt data.");
			}
			// A missing or non-object runtime leaves runtime null; getTrimmed then returns null
			// for each field, putValue stores nothing, and validate below throws "package
			// unspecified".
			boolean has = object.has("runtime");
			JSONObject params = null;
			JSONObject runtime;
			if(has)
			{
				try
				{
					runtime = object.getJSONObject("runtime");
				}
				catch(Exception e)
				{
					runtime = null;
				}
			}
			else
			{
				runtime = null;
			}
			LaunchRequest request = new LaunchRequest(29);
			// JSON fields package, name, version and activity go to ordinals 2, 1, 5 and 4.
			String packageName = getTrimmed(runtime, "package");
			request.putValue(keyFor(2), packageName);
			String name = getTrimmed(runtime, "name");
			request.putValue(keyFor(1), name);
			String version = getTrimmed(runtime, "version");
			request.putValue(keyFor(5), version);
			String activity = getTrimmed(runtime, "activity");
			request.putValue(keyFor(4), activity);
			JSONObject dist;
			if(runtime != null && runtime.has("dist"))
			{
				try
				{
					dist = runtime.getJSONObject("dist");
				}
				catch(Exception e)
				{
					dist = null;
				}
			}
			else
			{
				dist = null;
			}
			if(dist != null)
			{
				// The dist key read is "oculus" when
				// BitUtils.compare(HeadsetProfile.detectVendorId(), 2) is 0 and "pico" otherwise;
				// a dist object lacking that key aborts the whole request, while an absent dist is
				// skipped.
				String distUrl = getTrimmed(dist, BitUtils.compare(HeadsetProfile.detectVendorId(), 2) == 0 ? "oculus" : "pico");
				if(distUrl == null)
				{
					throw new Exception("Package distribution URL unspecified");
				}
				request.putValue(keyFor(13), distUrl);
			}
			if(runtime != null && runtime.has("params"))
			{
				try
				{
					params = runtime.getJSONObject("params");
				}
				catch(Exception e)
				{
				}
			}
			if(params != null)
			{
				// Each non-blank parameter is stored with a "launch_" prefix unless it already has
				// one, so "mode" becomes "launch_mode" and "launch_x" stays as is; a non-object
				// params value is ignored.
				JSONArray names = params.names();
				if(names != null)
				{
					for(int i = 0; i < names.length(); i++)
					{
						String paramName = names.getString(i);
						String value = getTrimmed(params, paramName);
						if(value != null)
						{
							if(!paramName.startsWith("launch_"))
							{
								paramName = "launch_".concat(paramName);
							}
							request.putValue(paramName, value);
						}
					}
				}
			}
			request.validate();
			return request;
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public static LaunchRequest forPackage(String packageName)
	{
		LaunchRequest request = new LaunchRequest(29);
		// No validate call here, so the caller is responsible for a usable package name.
		request.putValue(keyFor(2), packageName);
		HeadsetProfile config = HeadsetProfile.getInstance();
		// Version comes from AgentUtils.versions under the normalized package name; a missing map
		// or entry gives null, which putValue turns into an absent key.
		String versionKey = AgentUtils.normalizePackage(packageName);
		HashMap versions = AgentUtils.versions;
		String version = versions == null ? null : (String)versions.get(versionKey);
		request.putValue(keyFor(5), version);
		// These two fixed packages get a fixed display name and a distribution URL from
		// HeadsetProfile, and return before the short-name step.
		if(packageName.equals("com.sysaza.agent"))
		{
			request.putValue(keyFor(1), "Demo Service");
			String agentDistUrl = config.agentApkUrl;
			request.putValue(keyFor(13), agentDistUrl);
			return request;
		}
		if(packageName.equals("com.NextWorld.NextWorldMenu"))
		{
			request.putValue(keyFor(1), "Demo Launcher");
			String homeDistUrl = config.homeApkUrl;
			request.putValue(keyFor(13), homeDistUrl);
			return request;
		}
		// Character code 46 is '.', so "com.example.game" is named "game"; a name with no dot, or
		// whose only dot is at index 0, is used whole.
		int lastIndexOf = packageName.lastIndexOf(46);
		String shortName = lastIndexOf > 0 ? packageName.substring(lastIndexOf + 1) : packageName;
		request.putValue(keyFor(1), shortName);
		return request;
	}

	/**
	 * Synchronized so concurrent first calls cannot each build a queue and start separate
	 * dispatcher threads.
	 */
	public static synchronized LaunchRequest getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new LaunchRequest(context, 0);
		}
		return instance;
	}

	public void executePendingActions()
	{
		((FragmentHost)this.target).manager.executePendingActions();
	}

	/**
	 * Removes callbacks posted with this menu as token, cancelling the delayed HoverTask that
	 * onItemHoverEnter scheduled.
	 */
	@Override
	public void onItemHoverExit(MenuModel menu, MenuItem menuItem)
	{
		((CascadingPopup)this.target).handler.removeCallbacksAndMessages(menu);
	}

	@Override
	public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets)
	{
		WindowInsetsImpl impl = insets.impl;
		CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.target;
		// Equal insets are ignored, so repeated dispatches of the same insets do not trigger
		// layout.
		if(!Objects.equals(coordinatorLayout.mLastInsets, insets))
		{
			coordinatorLayout.mLastInsets = insets;
			boolean drawBackground = insets.getTopInset() > 0;
			coordinatorLayout.mDrawStatusBarBackground = drawBackground;
			// The layout is marked as not drawing only when it has neither a status bar background
			// to paint nor a background drawable.
			coordinatorLayout.setWillNotDraw(!drawBackground && coordinatorLayout.getBackground() == null);
			if(!impl.isConsumed())
			{
				int childCount = coordinatorLayout.getChildCount();
				int i = 0;
				while(true)
				{
					if(i < childCount)
					{
						View childAt = coordinatorLayout.getChildAt(i);
						if(childAt.getFitsSystemWindows() && ((ChildParams)childAt.getLayoutParams()).behavior != null && impl.isConsumed())
						{
							break;
						}
						i++;
					}
					else
					{
						break;
					}
				}
			}
			coordinatorLayout.requestLayout();
		}
		return insets;
	}

	public boolean handleCommand(int i, int i2, Bundle bundle)
	{
		return false;
	}

	@Override
	public boolean perform(View view)
	{
		// Only views the behavior allows to be dismissed are moved; others leave the method
		// returning false.
		SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior)this.target;
		if(swipeDismissBehavior.canSwipeDismissView(view))
		{
			boolean rtl = false;
			if(view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			{
				rtl = true;
			}
			int i = swipeDismissBehavior.swipeDirection;
			// Direction 0 in RTL or 1 in LTR slides left by the full width, any other case slides
			// right; with width 300, direction 1 and LTR the view moves by -300.
			view.offsetLeftAndRight((i == 0 && rtl) || (i == 1 && !rtl) ? -view.getWidth() : view.getWidth());
			view.setAlpha(0.0F);
			return true;
		}
		return false;
	}

	public void deliverResponse(QueuedRequest queuedRequest, WorkRequestBuilder workRequestBuilder, PostAction postAction)
	{
		// The delivered flag is set under the request's lock before posting, so threads reading it
		// under that lock see the request as delivered.
		synchronized(queuedRequest.lock)
		{
			queuedRequest.delivered = true;
		}
		queuedRequest.addMarker("post-response");
		((HandlerExecutor)this.target).execute(new BackgroundTask(queuedRequest, workRequestBuilder, postAction, 1));
	}

	/**
	 * Null or blank values remove the key instead of storing it, so " 1.2 " stores "1.2" and "  "
	 * clears any earlier value.
	 */
	public void putValue(String key, String value)
	{
		String trimmed;
		if(value == null)
		{
			trimmed = null;
		}
		else
		{
			trimmed = value.trim();
		}
		if(trimmed != null && !trimmed.isEmpty())
		{
			((Bundle)this.target).putString(key, trimmed);
			return;
		}
		((Bundle)this.target).remove(key);
	}

	public void validate() throws Exception
	{
		// decapitalize("Package") is the same key as keyFor(2), so this checks the field fromJson
		// and forPackage fill from the package name.
		if(((Bundle)this.target).getString(decapitalize("Package")) == null)
		{
			throw new Exception("Invalid launch request, package unspecified.");
		}
	}

	@Override
	public ClipData getClip()
	{
		return ((ContentInfo)this.target).getClip();
	}

	@Override
	public ContentInfoWrapper build()
	{
		// Role 5 target is the ContentInfo builder; the built ContentInfo is wrapped in a new role
		// 6 request so the getters below can read it.
		return new ContentInfoWrapper(new LaunchRequest(((ContentInfo.Builder)this.target).build()));
	}

	@Override
	public void load(LoaderCallback callback)
	{
		NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
		// Core size 0 with a 15 second keep-alive and core timeout means at most one loader thread
		// exists and it ends once idle.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
		executor.allowCoreThreadTimeOut(true);
		executor.execute(new LoadTask(this, callback, executor, 1));
	}

	@Override
	public boolean startFling(float velocity)
	{
		// A zero velocity starts nothing and returns false; otherwise any running fling is aborted
		// first and the velocity is truncated to int.
		if(velocity == 0.0F)
		{
			return false;
		}
		stopFling();
		((NestedScrollView)this.target).fling((int)velocity);
		return true;
	}

	@Override
	public int getFlags()
	{
		return ((ContentInfo)this.target).getFlags();
	}

	@Override
	public void onDiagnostic()
	{
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public ContentInfo toContentInfo()
	{
		return (ContentInfo)this.target;
	}

	@Override
	public void onResult(int i, Object data)
	{
		String result;
		switch(i)
		{
		case 1:
			result = "RESULT_INSTALL_SUCCESS";
			break;
		case 2:
			result = "RESULT_ALREADY_INSTALLED";
			break;
		case 3:
			result = "RESULT_UNSUPPORTED_ART_VERSION";
			break;
		case 4:
			result = "RESULT_NOT_WRITABLE";
			break;
		case 5:
			result = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
			break;
		case 6:
			result = "RESULT_BASELINE_PROFILE_NOT_FOUND";
			break;
		case 7:
			result = "RESULT_IO_EXCEPTION";
			break;
		case 8:
			result = "RESULT_PARSE_EXCEPTION";
			break;
		case 10:
			result = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
			break;
		case 11:
			result = "RESULT_DELETE_SKIP_FILE_SUCCESS";
			break;
		default:
			result = "";
			break;
		}
		// Codes 6, 7 and 8 log at error level with data cast to Throwable; all others log at
		// debug, and codes with no name, such as 9, log an empty string.
		if(i != 6 && i != 7 && i != 8)
		{
			Log.d("ProfileInstaller", result);
		}
		else
		{
			Log.e("ProfileInstaller", result, (Throwable)data);
		}
		((ProfileInstallReceiver)this.target).setResultCode(i);
	}

	@Override
	public void setLinkUri(Uri uri)
	{
		ContentInfoBuilders.setLinkUri((ContentInfo.Builder)this.target, uri);
	}

	@Override
	public int getSource()
	{
		return ((ContentInfo)this.target).getSource();
	}

	@Override
	public float getScrollFactor()
	{
		// The compat factor is returned negated.
		return -((NestedScrollView)this.target).getVerticalScrollFactorCompat();
	}

	@Override
	public void onItemHoverEnter(MenuModel menu, MenuEntry item)
	{
		CascadingPopup popup = (CascadingPopup)this.target;
		Handler handler = popup.handler;
		// A null token clears every pending hover callback, not only those for one menu.
		handler.removeCallbacksAndMessages(null);
		ArrayList showingMenus = popup.showingMenus;
		int size = showingMenus.size();
		int i = 0;
		while(true)
		{
			if(i >= size)
			{
				i = -1;
				break;
			}
			if(menu == ((PopupInfo)showingMenus.get(i)).menu)
			{
				break;
			}
			i++;
		}
		// A menu not among the showing popups schedules nothing.
		if(i == -1)
		{
			return;
		}
		i++;
		// The popup after this menu, or null when it is the last, is handed to HoverTask; for a
		// menu at index 0 of two popups, next is index 1.
		PopupInfo next = i < showingMenus.size() ? (PopupInfo)showingMenus.get(i) : null;
		// Posted 200 ms ahead with the menu as token so onItemHoverExit for that menu can cancel
		// it.
		handler.postAtTime(new HoverTask(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L);
	}

	@Override
	public void stopFling()
	{
		((NestedScrollView)this.target).mScroller.abortAnimation();
	}

	@Override
	public void setFlags(int flags)
	{
		ContentInfoBuilders.setFlags((ContentInfo.Builder)this.target, flags);
	}

	public NodeInfo createNodeInfo(int i)
	{
		return null;
	}

	public NodeInfo findFocus(int i)
	{
		return null;
	}

	@Override
	public void setExtras(Bundle bundle)
	{
		ContentInfoBuilders.setExtras((ContentInfo.Builder)this.target, bundle);
	}

	@Override
	public String toString()
	{
		switch(this.kind)
		{
		case 6:
			// Role 6 prints the wrapped ContentInfo; every other role uses Object.toString.
			return "ContentInfoCompat{" + (ContentInfo)this.target + "}";
		default:
			return super.toString();
		}
	}

	public String getDisplayName()
	{
		// Falls back from the name key to the package key, then to "Unknown" when neither is set.
		String nameKey = keyFor(1);
		String string = ((Bundle)this.target).getString(nameKey);
		if(string == null)
		{
			String packageKey = keyFor(2);
			string = ((Bundle)this.target).getString(packageKey);
		}
		if(string == null)
		{
			return "Unknown";
		}
		return string;
	}

	public void hideSoftInput()
	{
		// Role 7 target is the view; a null target makes this a no-op.
		View view = (View)this.target;
		if(view != null)
		{
			((InputMethodManager)view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isForceUpdate()
	{
		String key = keyFor(17);
		String string = ((Bundle)this.target).getString(key);
		// Matches any letter case by upper-casing before comparing, so "true" and "True" both
		// count; a missing key gives false.
		return string != null && string.toUpperCase(Locale.getDefault()).equals("TRUE");
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original throwable is thrown unchanged and the
		// method never returns.
		throw (T)thrown;
	}
}
