/*
 * Runs the teacher-side bottom navigation. Five NavigButtons each switch the R.id.fl_main
 * container to one child fragment, which is created on first use, added under a tag, and
 * afterwards only hidden or shown. unCheckAll hides the child of whichever tab is checked and
 * moves the checked mark, so the checked tab's child is the one left visible. Badge dots come from
 * flags kept in appLike when the view is built, and from broadcasts caught by a receiver that
 * onCreateView registers and onDestroy unregisters. Tapping a tab clears its badge and its stored
 * flag.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.view.NavigButton;

public class navigationT extends BaseFragment implements View.OnClickListener {
	View view;
	NavigButton nb_question;
	public NavigButton nb_student;
	public NavigButton nb_user;
	public static final String ACTION_SHOW_TEA_ZY = "teacher_new_zy";
	public static final String ACTION_SHOW_TEA_ZYJ = "teacher_new_zyj";
	public static final String ACTION_SHOW_TEA_NEWS_USER = "teacher_user";
	public static final String TAG_USER = "tag_user";

	/**
	 * These are fragment tags used with findFragmentByTag, so children restored by the
	 * FragmentManager are found again instead of being added twice.
	 */
	public static final String TAG_Q = "tag_q"; // 答疑
	public static final String TAG_S = "tag_s"; // 我的班级
	public static final String TAG_Z = "tag_z";
	public static final String TAG_ZYJ = "tag_zyj";
	public static final String ACTION_SHOW_TEA_NEWS_MSG = "teacher_msg";
	NavigButton nb_zy;
	NavigButton nb_zyj;

	BroadcastReceiver recv;

	Fragment fragmentAll;
	/**
	 * These hold the children. A null field means the tab has no child yet, which is the case that
	 * onClick, showTeaching and showUser test before adding one.
	 */
	Fragment fragmentQuestion;
	Fragment fragmentStudent;
	Fragment fragmentZy;
	Fragment fragmentZyj;
	Fragment fragmentUser;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_t, container,
				false);
		nb_question = (NavigButton) view.findViewById(R.id.nb_question);
		nb_zy = (NavigButton) view.findViewById(R.id.nb_zy);
		nb_zyj = (NavigButton) view.findViewById(R.id.nb_zyj);
		nb_student = (NavigButton) view.findViewById(R.id.nb_student);
		nb_user = (NavigButton) view.findViewById(R.id.nb_user);

		nb_question.setOnClickListener(this);
		nb_zy.setOnClickListener(this);
		nb_zyj.setOnClickListener(this);
		nb_student.setOnClickListener(this);
		nb_user.setOnClickListener(this);

		// Badge state is kept in appLike, so a dot set before this view existed shows again when
		// the view is built.
		nb_zy.showNews(appLike.getShowNews(ACTION_SHOW_TEA_ZY));
		nb_zyj.showNews(appLike.getShowNews("action show news zyj"));
		nb_student.showNews(appLike
				.getShowNews(TAG_S));
		nb_user.showNews(appLike.getShowNews(ACTION_SHOW_TEA_NEWS_USER));

		// Tabs the account may not use are hidden. The question tab goes when QA is disabled, and
		// the student tab goes when getTeaching is false.
		if (!appLike.getShowZY()) {
			nb_zy.setVisibility(View.GONE);
		}
		if (!appLike.getShowZYJ()) {
			nb_zyj.setVisibility(View.GONE);
		}
		if (appLike.isDisableQa()) {
			nb_question.setVisibility(View.GONE);
		}
		if (!appLike.getTeaching()) {
			nb_student.setVisibility(View.GONE);
		}
		// initFragment must run first. It picks up any children the FragmentManager restored and
		// hides them, so only the start tab chosen below becomes visible.
		initFragment();
		// The start tab is the question tab unless QA is disabled, in which case it is the student
		// tab. The matching button is checked so that unCheckAll hides this child on the next
		// switch.
		if (!appLike.isDisableQa()) {
			fragmentQuestion = getFragmentManager().findFragmentByTag(TAG_Q);
			if (fragmentQuestion == null) {
				fragmentQuestion = new questionFragment();
				// replace rather than add, so anything else in fl_main is cleared before this
				// child goes in.
				getFragmentManager().beginTransaction()
						.replace(R.id.fl_main, fragmentQuestion, TAG_Q).commit();
			}
			// 显示所选Fragment
			getFragmentManager().beginTransaction().show(fragmentQuestion)
					.commit();
			nb_question.setChecked(true);
		} else {
			fragmentStudent = getFragmentManager().findFragmentByTag(TAG_S);
			if (fragmentStudent == null) {
				fragmentStudent = new TeachingFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.fl_main, fragmentStudent, TAG_S).commit();
			}

			// 显示所选Fragment
			getFragmentManager().beginTransaction().show(fragmentStudent)
					.commit();
			nb_student.setChecked(true);
		}

		initBroadCast();

		return view;
	}

	/**
	 * This also fills every fragment field from its tag, so later null checks see restored
	 * children as already created.
	 */
	private void initFragment() {
		fragmentQuestion = getFragmentManager().findFragmentByTag(TAG_Q);
		fragmentStudent = getFragmentManager().findFragmentByTag(TAG_S);
		fragmentZy = getFragmentManager().findFragmentByTag(TAG_Z);
		fragmentZyj = getFragmentManager().findFragmentByTag(TAG_ZYJ);
		fragmentUser = getFragmentManager().findFragmentByTag(TAG_USER);
		if (fragmentQuestion != null) {
			getFragmentManager().beginTransaction().hide(fragmentQuestion)
					.commit();
		}
		if (fragmentStudent != null) {
			getFragmentManager().beginTransaction().hide(fragmentStudent)
					.commit();
		}
		if (fragmentZy != null) {
			getFragmentManager().beginTransaction().hide(fragmentZy).commit();
		}
		if (fragmentZyj != null) {
			getFragmentManager().beginTransaction().hide(fragmentZyj).commit();
		}
		if (fragmentUser != null) {
			getFragmentManager().beginTransaction().hide(fragmentUser).commit();
		}
	}

	private void initBroadCast() {
		// Each handled action only turns a badge on. Clearing is left to onClick and showUser.
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action show news tutor".equals(action)) {
					nb_question.showNews(true);
				} else if (ACTION_SHOW_TEA_NEWS_USER.equals(action)) {
					nb_user.showNews(true);
				} else if (ACTION_SHOW_TEA_ZY.equals(action)) {
					nb_zy.showNews(true);
				} else if ("action show news zyj".equals(action)) {
					nb_zyj.showNews(true);
				}
			}
		};

		// The receiver is registered on the activity, which is why onDestroy unregisters it
		// through getActivity().
		IntentFilter iff = new IntentFilter();
		iff.addAction("action show news tutor");
		iff.addAction(ACTION_SHOW_TEA_ZY);
		iff.addAction(ACTION_SHOW_TEA_NEWS_USER);
		iff.addAction("action show news zyj");
		getActivity().registerReceiver(recv, iff);
	}

	/**
	 * Every checked button must have a non-null fragment field, since the hide calls do not test
	 * for null. Example: with nb_question checked and id equal to R.id.nb_zy, fragmentQuestion is
	 * hidden and then only nb_zy ends up checked.
	 */
	private void unCheckAll(int id) {
		if (nb_question.getChecked()) {
			getFragmentManager().beginTransaction().hide(fragmentQuestion)
					.commit();
		}

		if (nb_zy.getChecked()) {
			getFragmentManager().beginTransaction().hide(fragmentZy).commit();
		}

		if (nb_zyj.getChecked()) {
			getFragmentManager().beginTransaction().hide(fragmentZyj).commit();
		}

		if (nb_student.getChecked()) {
			getFragmentManager().beginTransaction().hide(fragmentStudent)
					.commit();
		}
		if (nb_user.getChecked()) {
			getFragmentManager().beginTransaction().hide(fragmentUser).commit();
		}
		nb_question.setChecked(id == R.id.nb_question);
		nb_zy.setChecked(id == R.id.nb_zy);
		nb_zyj.setChecked(id == R.id.nb_zyj);
		nb_student.setChecked(id == R.id.nb_student);
		nb_user.setChecked(id == R.id.nb_user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nb_question:
			// The badge and stored flag are cleared before the checked test, so tapping the tab
			// already shown still clears them.
			nb_question.showNews(false);
			appLike.setShowNews("action show news tutor", false);
			// Returning here also skips the getUpdateNums call after the switch.
			if (nb_question.getChecked()) {
				return;
			}
			unCheckAll(v.getId());
			if (fragmentQuestion == null) {
				// When QA is disabled, this tab shows noPowerFragmentT under the same tag instead
				// of questionFragment.
				if (appLike.isDisableQa()) {
					fragmentQuestion = new noPowerFragmentT();
				} else {
					fragmentQuestion = new questionFragment();
				}
				getFragmentManager().beginTransaction()
						.add(R.id.fl_main, fragmentQuestion, TAG_Q).commit();
			}
			getFragmentManager().beginTransaction().show(fragmentQuestion)
					.commit();
			break;
		case R.id.nb_student:
			showTeaching(v);
			break;
		case R.id.nb_user:
			showUser(v);
			break;
		case R.id.nb_zy:
			nb_zy.showNews(false);
			appLike.setShowNews(ACTION_SHOW_TEA_ZY, false);
			// Records the time of this visit in shared preferences under a key suffixed with the
			// login name, so each login keeps its own stamp.
			appLike.getShared()
					.edit()
					.putLong(
							"zyStampTeacher" + appLike.getLoginName(),
							System.currentTimeMillis()).apply();
			if (nb_zy.getChecked()) {
				return;
			}
			unCheckAll(R.id.nb_zy);

			if (fragmentZy == null) {
				if (appLike.getShowZY()) {
					fragmentZy = Custom.getCustomZy();
				} else {
					fragmentZy = new noPowerFragmentT();
				}
				getFragmentManager().beginTransaction()
						.add(R.id.fl_main, fragmentZy, TAG_Z).commit();
			}
			getFragmentManager().beginTransaction().show(fragmentZy).commit();
			break;
		case R.id.nb_zyj:
			nb_zyj.showNews(false);
			appLike.setShowNews("action show news zyj", false);
			if (nb_zyj.getChecked()) {
				return;
			}
			unCheckAll(R.id.nb_zyj);
			if (fragmentZyj == null) {
				fragmentZyj = new ZyFragmentNew();
				Bundle bb = new Bundle();
				bb.putBoolean("supportZyj", true);
				fragmentZyj.setArguments(bb);
				getFragmentManager().beginTransaction()
						.add(R.id.fl_main, fragmentZyj, TAG_ZYJ).commit();
			}
			getFragmentManager().beginTransaction().show(fragmentZyj).commit();
			break;
		}
		// This is reached only through a break, so the early returns for an already-checked tab
		// skip it.
		appLike.getUpdateNums();
	}

	/**
	 * Unlike the other tabs, this clears no badge. v should carry R.id.nb_student, because its id
	 * decides which button unCheckAll leaves checked.
	 */
	public void showTeaching(View v) {
		if (nb_student.getChecked()) {
			return;
		}
		unCheckAll(v.getId());
		if (fragmentStudent == null) {
			fragmentStudent = new TeachingFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.fl_main, fragmentStudent, TAG_S).commit();
		}

		// 显示所选Fragment
		getFragmentManager().beginTransaction().show(fragmentStudent).commit();
	}

	/**
	 * v should carry R.id.nb_user, because its id decides which button unCheckAll leaves checked.
	 */
	public void showUser(View v) {
		nb_user.showNews(false);
		appLike.setShowNews(ACTION_SHOW_TEA_NEWS_USER, false);
		if (nb_user.getChecked()) {
			return;
		}
		unCheckAll(v.getId());
		if (fragmentUser == null) {
			fragmentUser = new userFragmentHT();
			getFragmentManager().beginTransaction()
					.add(R.id.fl_main, fragmentUser, TAG_USER).commit();
		}
		// 显示所选Fragment
		getFragmentManager().beginTransaction().show(fragmentUser).commit();
	}

	/**
	 * Reaches the user tab's inner userFragmentT through userFragmentHT's field f and uses its
	 * activity as the Intent context, asking fragmentContainer for "my_class" content. If the user
	 * tab has no child yet, or holds other types, the exception is swallowed and nothing opens.
	 */
	public void showMyClass() {
		try {
			userFragmentT f = (userFragmentT) ((userFragmentHT) fragmentUser).f;
			Intent intent = new Intent(f.getActivity(), fragmentContainer.class);
			intent.putExtra("fragment_content", "my_class");
			intent.putExtra("title", getString(R.string.nb_student_new));
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	public void onDestroy() {
		// Pairs with the registration in initBroadCast.
		getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}
}
