/*
 * Base for app fragments that ties them to a host activity expected to be a BaseActivity and a
 * Worker. Network requests, messages, network checks and the worker looper are forwarded to that
 * host. Most of these become no-ops or false without it, but getWorkerLooper throws instead.
 * Subclasses supply a layout, optional permissions and local broadcast actions through overridable
 * hooks. A local receiver is registered only while a visible fragment is resumed. It debounces
 * network-change broadcasts and passes other actions to onLocalActionReceived. Cleanup runs either
 * at view destruction or at fragment destruction, as cleanOnDestroyView chooses.
 */
package com.seldetra.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldetra.activity.BaseActivity;
import com.seldetra.constants.Const;
import com.seldetra.interfaces.Cleaning;
import com.seldetra.interfaces.IObjectsReceiver;
import com.seldetra.interfaces.OnNetworkChangeListener;
import com.seldetra.system.App;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.Log;
import com.seldetra.utils.NetworkChangeRunnable;
import com.seldetra.utils.Utils;
import com.seldetra.utils.worker.Worker;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseFragment extends Fragment implements Cleaning, IObjectsReceiver, Worker,
		OnNetworkChangeListener
{
	/**
	 * Shared by all instances and keyed by fragment class name. Once one instance of a class has
	 * shown the permission dialog, later instances of that class skip it unless forced or until
	 * removeFromAskedBefore is called. Entries last as long as the process.
	 */
	private static final SimpleArrayMap<String, Boolean> PERMISSIONS_ASKED_BEFORE =
			new SimpleArrayMap<>();

	/**
	 * Request code that onRequestPermissionsResult matches to tell this class's permission
	 * requests apart from others.
	 */
	private static final int REQUEST_PERMISSION = 11;

	private static final Log LOG = new Log("fragmentLog");

	private AppSettings mSettings;
	private App mApplication;

	/**
	 * Current local receiver. A new one is created on each visible onResume and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver mReceiver;

	private String[] mActions;

	private NetworkChangeRunnable mNetworkChangeRunnable;

	protected App getApplication()
	{
		return mApplication;
	}

	protected AppSettings getSettings()
	{
		return mSettings;
	}

	/**
	 * Prefers the given bundle, such as saved state, and falls back to the fragment arguments only
	 * when it is null.
	 */
	protected final Bundle getArgs(@Nullable Bundle extras)
	{
		return extras == null ? getArguments() : extras;
	}

	/**
	 * Reports through onRequiredPermissionsAnswer which entries of getPermissions2Check are still
	 * denied. The system dialog is shown at most once per class unless force is true. Example:
	 * with two permissions and one denied, the first call requests only the denied one. A second
	 * call without force skips the dialog and reports that one directly.
	 */
	protected final void askPermissions(boolean force)
	{
		final String[] permissions2Check = getPermissions2Check();
		final String className = getClass().getName();
		final List<String> needPermissions = new ArrayList<>(permissions2Check.length);

		for (String permission : permissions2Check)
		{
			int status = ActivityCompat.checkSelfPermission(getContext(), permission);
			if (status == PackageManager.PERMISSION_DENIED)
				needPermissions.add(permission);
		}

		// A class that was asked before gets the current denied list, even when it is empty, and
		// sees no dialog.
		if (!force && PERMISSIONS_ASKED_BEFORE.get(className) != null)
		{
			onRequiredPermissionsAnswer(needPermissions);
			return;
		}

		String[] array = new String[needPermissions.size()];
		array = needPermissions.toArray(array);

		// When nothing is denied, no request is made and the class is not marked as asked, so a
		// later denial can still prompt.
		if (array.length > 0)
		{
			PERMISSIONS_ASKED_BEFORE.put(className, true);
			requestPermissions(array, REQUEST_PERMISSION);
		}
		else
		{
			onRequiredPermissionsAnswer(Collections.emptyList());
		}
	}

	/**
	 * Lets the next askPermissions call from this class show the dialog again without force.
	 */
	protected void removeFromAskedBefore()
	{
		final String className = getClass().getName();
		PERMISSIONS_ASKED_BEFORE.remove(className);
	}

	@NonNull
	protected String[] getPermissions2Check()
	{
		return new String[0];
	}

	/**
	 * Pairs permissions and grantResults by index and reports the denied ones. A result with empty
	 * arrays reports an empty list.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull
			                                       int[] grantResults)
	{
		if (requestCode == REQUEST_PERMISSION)
		{
			List<String> deny = new ArrayList<>();
			for (int i = 0; i < grantResults.length; ++i)
			{
				String permission = permissions[i];
				int result = grantResults[i];
				if (result == PackageManager.PERMISSION_DENIED)
				{
					deny.add(permission);
				}
			}

			onRequiredPermissionsAnswer(deny);
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void onRequiredPermissionsAnswer(@NonNull Collection<String> deniedPermissions)
	{

	}

	/**
	 * Requires an attached activity whose application context is an App. The local actions are
	 * captured here, so later changes to what getLocalActions returns are not seen.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mNetworkChangeRunnable = new NetworkChangeRunnable(this);
		mApplication = (App) getActivity().getApplicationContext();
		mSettings = AppSettings.getInstance();

		mActions = getLocalActions();
	}

	/**
	 * Borrows the activity's looper. Throws ClassCastException when there is no activity or when
	 * it is not a Worker.
	 */
	@NonNull
	@Override
	public Looper getWorkerLooper()
	{
		final FragmentActivity activity = getActivity();
		if (activity == null || !(activity instanceof Worker))
			throw new ClassCastException("Activity must implement interface com.whiteestate.interfaces" +
			                             ".WorkerHandler");
		return ((Worker) activity).getWorkerLooper();
	}

	protected final void setTitle(@Nullable String title)
	{
		if (getActivity() != null)
			getActivity().setTitle(title);
	}

	protected void setTitle(@StringRes int id)
	{
		if (getActivity() != null)
			getActivity().setTitle(id);
	}

	protected void finish()
	{
		if (getActivity() != null)
			getActivity().finish();
	}

	@LayoutRes
	protected abstract int getLayoutRes();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
			Bundle savedInstanceState)
	{
		return inflater.inflate(getLayoutRes(), container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Becoming visible while already resumed reruns onResume, which registers the receiver that
	 * was skipped while hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// если мы вернулись во фрагмент
		if (isVisibleToUser && isResumed())
		{
			onResume();
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	protected Fragment getChildFragment(@IdRes int viewId)
	{
		return getChildFragmentManager().findFragmentById(viewId);
	}

	/**
	 * Replaces the fragment in the container unless one with the same non-empty tag, as given by
	 * Utils.getTag, is already there. Returns true only when a transaction was committed. Any
	 * exception, such as one from committing after state was saved, is logged and yields false.
	 */
	protected boolean startChildFragment(@IdRes int viewId, @NonNull Fragment fragment)
	{
		try
		{
			final String cTag = Utils.getTag(fragment);
			final Fragment old = getChildFragment(viewId);
			final String oTag = Utils.getTag(old);

			if (old == null || TextUtils.isEmpty(oTag) || !oTag.equals(cTag))
			{
				final FragmentManager manager = getChildFragmentManager();
				final FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(viewId, fragment, cTag);
				transaction.commit();
				return true;
			}
		}
		catch (Exception e)
		{
			LOG.toLog(e);
		}
		return false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Stops broadcasts while paused. The field keeps its value, and onResume unregisters it again
	 * before replacing it.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if (mReceiver != null)
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Hidden fragments, such as offscreen pages, register no receiver. setUserVisibleHint
		// calls onResume again when they become visible.
		if (!getUserVisibleHint())
			return;

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION_NETWORK_CHANGE);

		if (mActions != null && mActions.length > 0)
		{
			for (String action : mActions)
			{
				filter.addAction(action);
			}
		}
		// onResume can run again while resumed, so drop the previous receiver first
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		mReceiver = new BroadcastReceiver(this);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
	}

	protected void popBackStack()
	{
		final FragmentActivity activity = getActivity();
		if (activity != null)
			activity.getSupportFragmentManager().popBackStack();

	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Forwards to the host BaseActivity and returns its answer. Returns false when there is no
	 * activity or when it is not a BaseActivity.
	 */
	public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request,
	                                  boolean enqueue, @Nullable RequestListener<DATA> listener)
	{
		boolean result = false;
		final FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity)
			result |= ((BaseActivity) activity).executeRequest(request, enqueue, listener);
		return result;
	}

	public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request)
	{
		return executeRequest(request, false, null);
	}

	/**
	 * When cleanOnDestroyView is true, cleanup runs here once per destroyed view, and any
	 * exception from it is ignored.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (cleanOnDestroyView())
		{
			try
			{
				onCleanUp();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	protected final ViewGroup getRootView()
	{
		final View v = getView();
		ViewGroup view = null;
		if (v != null && v instanceof ViewGroup)
		{
			view = (ViewGroup) v;
		}
		return view;
	}

	/**
	 * Runs cleanup only when onDestroyView did not, so each setting uses exactly one of the two
	 * places.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (!cleanOnDestroyView())
		{
			try
			{
				onCleanUp();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Sends to the parent fragment when it is a receiver, otherwise to the activity.
	 * onObjectsReceived forwards here by default, so objects bubble up through nested
	 * BaseFragments until one overrides it or the activity takes them.
	 */
	protected final void receiveObjectsToParent(int flag, @NonNull Object... objects)
	{
		final Fragment parent = getParentFragment();
		if (parent != null && parent instanceof IObjectsReceiver)
		{
			((IObjectsReceiver) parent).onObjectsReceived(flag, objects);
		}
		else
		{
			FragmentActivity activity = getActivity();
			if (activity instanceof IObjectsReceiver)
				((IObjectsReceiver) activity).onObjectsReceived(flag, objects);
		}
	}

	protected boolean checkCanDoNetworkOperation()
	{
		return checkCanDoNetworkOperation(false);
	}

	/**
	 * Returns false without a BaseActivity host, so a missing activity counts as no network.
	 */
	protected boolean checkCanDoNetworkOperation(boolean showDialog)
	{
		boolean canDo = false;
		if (getActivity() != null && getActivity() instanceof BaseActivity)
			canDo = ((BaseActivity) getActivity()).checkCanDoNetworkOperation(showDialog);
		return canDo;
	}

	/**
	 * The message is dropped when the fragment is not added or when the host is not a
	 * BaseActivity.
	 */
	protected void showMessage(@StringRes int text)
	{
		if (getActivity() != null && getActivity() instanceof BaseActivity && isAdded())
			((BaseActivity) getActivity()).showMessage(text);
	}

	protected void showMessage(@Nullable String text)
	{
		if (getActivity() != null && getActivity() instanceof BaseActivity && isAdded())
			((BaseActivity) getActivity()).showMessage(text);
	}

	@Override
	public void onObjectsReceived(int flag, Object... objects)
	{
		receiveObjectsToParent(flag, objects);
	}

	/**
	 * Chooses whether onCleanUp runs in onDestroyView (true) or in onDestroy (false).
	 */
	protected boolean cleanOnDestroyView()
	{
		return true;
	}

	@Override
	public void onCleanUp() throws Exception
	{

	}

	/**
	 * LocalBroadcast
	 */
	@Nullable
	protected String[] getLocalActions()
	{
		return null;
	}

	protected void onLocalActionReceived(@NonNull Context context, @NonNull Intent intent)
	{

	}

	@Override
	public void onNetworkChange(boolean isAvailable)
	{

	}

	/**
	 * Holds the fragment only weakly, so the registered receiver does not keep it alive.
	 * Broadcasts that arrive after the fragment is collected are ignored.
	 */
	private static final class BroadcastReceiver extends android.content.BroadcastReceiver
	{
		private final WeakReference<BaseFragment> mFragment;

		BroadcastReceiver(@NonNull BaseFragment fragment)
		{
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			final BaseFragment fragment = Utils.getObjectFromReference(mFragment);
			if (fragment == null)
				return;
			switch (intent.getAction())
			{
				// Debounces network changes: any pending run is cancelled and a new one is
				// scheduled 400 ms later. A burst of broadcasts therefore runs the runnable built
				// in onCreate once, 400 ms after the last one. Nothing is scheduled when the view
				// is missing or detached.
				case Const.ACTION_NETWORK_CHANGE:
					final View view = fragment.getView();
					if (view != null && view.getParent() != null)
					{
						view.removeCallbacks(fragment.mNetworkChangeRunnable);
						view.postDelayed(fragment.mNetworkChangeRunnable, 400);
					}
					break;

				// Every other action is one that the subclass listed in getLocalActions.
				default:
					fragment.onLocalActionReceived(context, intent);
			}
		}
	}
}
