/*
 * Shows one person's card punch records in an expandable list grouped by day, fetched from the
 * server one page at a time. loadRecords posts the page, the page size and the unid and type
 * extras from the starting Intent, then folds the returned records into the shared groupTitles and
 * groupRecords lists, which RecordAdapter reads directly. Pull-down clears both lists and reloads
 * page 1 as type 0, while load-more advances page and loads as type 1, merging into day groups
 * already shown. Picking a date from the toolbar menu clears the lists, fetches that day's records
 * by date and shows them in a second list while hiding the paged one.
 */
package io.dcloud.dzyx.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.Constants;
import io.dcloud.dzyx.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 打卡记录
 */
public class IcardRecordActivity extends AppCompatActivity {
	@BindView(R.id.list_icard_record)  //打卡记录可扩展ListView
	ExpandableListView listIcardRecord;
	@BindView(R.id.xrefreshview) //下拉刷新
	XRefreshView xRefreshView;
	@BindView(R.id.toolbar_title)  //标题
	TextView toolbarTitle;
	@BindView(R.id.toolbar)        // Toolbar
	Toolbar toolbar;
	/**
	 * Second list, filled only by a date search; when it is filled, the paged list and its refresh
	 * view are hidden.
	 */
	@BindView(R.id.list_record_date)
	ExpandableListView listRecordDate;

	/**
	 * Application context, used for toasts and by the adapter to inflate rows.
	 */
	private Context context;
	/**
	 * Replaced whenever a type-0 load or a date search finishes; type-1 loads only notify
	 * whichever instance is current, or create one if none exists yet.
	 */
	private RecordAdapter adapter;
	/**
	 * Raw iccardRecord array from the latest response of either request; it is read only by the
	 * grouping loop that follows it.
	 */
	private JSONArray records;
	/**
	 * Set from count and page_count of the paged response. Load-more stops asking once page reaches
	 * pageCount.
	 */
	private int count;
	private int pageCount;

	//分组标题列表
	private List<String> groupTitles = new ArrayList<>();
	// 分组内的列表数据
	private List<JSONArray> groupRecords = new ArrayList<>();
	/**
	 * 1-based page number sent to the server; pull-down resets it to 1 and load-more increments it
	 * before each request.
	 */
	private int page = 1;
	/**
	 * Fixed page size of 20, sent as page_size.
	 */
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icard_record);

		ButterKnife.bind(this);        // 绑定控件
		context = getApplicationContext();
		ActivityStack.getInstance().addActivity("IcardRecord", this);
		initView();
		// Type 0 creates the adapter, and later type-1 loads call notifyDataSetChanged on it, or
		// create it if this first load failed.
		loadRecords(0);
	}

	/**
	 * @Description: 初始化View
	 */
	private void initView() {
		// 初始化toolbar
		toolbar.setTitle("");
		toolbarTitle.setText("打卡记录");
		setSupportActionBar(toolbar);
		// The back layout is inflated without a parent and captured as a drawable so it can serve
		// as the navigation icon; tapping the icon finishes the activity.
		LinearLayout backLin = (LinearLayout) getLayoutInflater().inflate(R.layout.button_back, null).findViewById(R.id.lin_back);
		toolbar.setNavigationIcon(CommonUtils.captureViewAsDrawable(backLin, this));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Menu clicks go to menuItemClickListener, which acts only on action_edit.
		toolbar.setOnMenuItemClickListener(menuItemClickListener);

		//下拉刷新初始化
		xRefreshView.setPullLoadEnable(true);
		// Keeps the refresh header pinned for 1000 ms after a refresh ends.
		xRefreshView.setPinnedTime(1000);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setMoveForHorizontal(true);
		// Load-more starts by itself when the list nears its end, which calls onLoadMore below.
		xRefreshView.setAutoLoadMore(true);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// Both lists are emptied and the adapter notified before the reload, so the list
				// shows no groups while the request is in flight.
				groupTitles.clear();
				groupRecords.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				loadRecords(0);
				// The refresh indicator stops after a fixed 1000 ms, whether or not the request
				// has returned by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						/**刷新完成：可以弹出Toast、或者终止刷新加载、或者终止刷新加载并显示提示文本**/
						xRefreshView.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						/**加载更多完成：可以弹出Toast、或者终止加载、或者终止加载并显示提示文本**/
						if (page >= pageCount) {
							xRefreshView.setLoadComplete(true);
						} else {
							page++;
							loadRecords(1);
							xRefreshView.stopLoadMore();
						}
					}
				}, 1000);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_date, whose action_edit item opens the date picker handled below.
		getMenuInflater().inflate(R.menu.menu_date, menu);
		return true;
	}

	private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_edit: {
					//时间选择器
					DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// Clears the paged groups so that the date-search results alone fill
							// the shared lists.
							groupTitles.clear();
							groupRecords.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							String selectDate = "";
							// The picker's month is 0-based, so month > 8 means a month of two
							// digits after adding 1. Each branch zero-pads month and day into
							// year-MM-dd; for example, month 2 and day 5 take the last branch and
							// give year-03-05.
							if (month > 8 && dayOfMonth > 9) {
								selectDate = year + "-" + (month + 1) + "-" + dayOfMonth;
							} else if (month < 9 && dayOfMonth > 9) {
								selectDate = year + "-0" + (month + 1) + "-" + dayOfMonth;
							} else if (month > 8 && dayOfMonth < 10) {
								selectDate = year + "-" + (month + 1) + "-0" + dayOfMonth;
							} else if (month < 9 && dayOfMonth < 10) {
								selectDate = year + "-0" + (month + 1) + "-0" + dayOfMonth;
							}

							Toast.makeText(context, selectDate, Toast.LENGTH_SHORT).show();
							String url = Constants.BASE_URL + "mySetAction_searchIccardRecordByDate.action";
							AsyncHttpClient httpClient = new AsyncHttpClient();
							RequestParams params = new RequestParams();
							// Same unid and type extras as loadRecords, which default to 0 and -1
							// when absent.
							params.put("unid", getIntent().getLongExtra("unid", 0));
							params.put("type", getIntent().getIntExtra("type", -1));
							params.put("date", selectDate);

							httpClient.post(url, params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
									try {
										JSONObject resultJSON = new JSONObject(new String(bytes));
										int success = resultJSON.getInt("s");
										if (success == 1) {
											records = resultJSON.getJSONArray("iccardRecord");
											JSONArray jsonArray = new JSONArray();
											String date = "";
											for (int j = 0; j < records.length(); j++) {
												// Keeps only the part of cdate before the first
												// space, the day, as the grouping key; the part
												// after it is the time shown in each row.
												String curDate = records.getJSONObject(j).getString("cdate").split(" ")[0];
												String todayDate = DateUtils.formatDateOnly(new Date());
												// Groups are runs of equal days. A change of day
												// closes the running array as a group titled 今天 for
												// today, or day plus weekday, so the order the
												// server sends decides the grouping.
												if (!date.equals(curDate)) {
													if (jsonArray.length() > 0) {
														if (todayDate.equals(date)) {
															groupTitles.add("今天");
														} else {
															groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
														}
														groupRecords.add(jsonArray);
														jsonArray = new JSONArray();
													}
													date = curDate;
												}
												jsonArray.put(records.getJSONObject(j));
												// The last record closes the final run, since no
												// later change of day would. An empty array adds no
												// groups.
												if (j == records.length() - 1) {
													if (todayDate.equals(date)) {
														groupTitles.add("今天");
													} else {
														groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
													}

													groupRecords.add(jsonArray);
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// These run even when parsing failed or s was not 1, so the
									// date list is then shown with whatever groups exist.
									listIcardRecord.setVisibility(View.GONE);
									xRefreshView.setVisibility(View.GONE);

									// A new adapter over the shared lists is attached to the date
									// list, and it becomes the adapter that later loadRecords
									// calls notify.
									adapter = new RecordAdapter(context);
									listRecordDate.setAdapter(adapter);
									listRecordDate.setGroupIndicator(null);
									// Every group is expanded, and the listener below returns true
									// to consume group clicks, so groups stay expanded.
									for (int i = 0; i < groupTitles.size(); i++) {
										listRecordDate.expandGroup(i);
									}

									listRecordDate.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
										@Override
										public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
											return true;
										}
									});
								}

								@Override
								public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
									Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
								}
							});

						}
					};

					Calendar calendar = Calendar.getInstance();  //获取当前时间
					int year = calendar.get(Calendar.YEAR);        //获取当前年
					int month = calendar.get(Calendar.MONTH);    //获取当前月（月份是从0开始的）
					int monthday = calendar.get(Calendar.DAY_OF_MONTH);//获取当前月日期

					// Theme 0 selects the default, and the picker opens on today's date.
					DatePickerDialog datePickerDialog = new DatePickerDialog(IcardRecordActivity.this, 0,
							onDateSetListener, year, month, monthday);
					datePickerDialog.show();
				}
			}
			// Returns true for every item, so every menu click counts as handled.
			return true;
		}
	};

	/**
	 * @Description: 加载打卡记录
	 */
	private void loadRecords(int type) {
		// Type 0 builds groups from the response as if the lists were empty; any other type merges
		// records into groups already present.
		String url = Constants.BASE_URL + "mySetAction_searchIccardRecord.action";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("page_size", pageSize);
		params.put("unid", getIntent().getLongExtra("unid", 0));
		params.put("type", getIntent().getIntExtra("type", -1));

		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					JSONObject resultJSON = new JSONObject(new String(bytes));
					int success = resultJSON.getInt("s");
					if (success == 1) {
						// count and page_count are refreshed on every successful page; only
						// pageCount is used, to bound load-more.
						count = resultJSON.getInt("count");
						pageCount = resultJSON.getInt("page_count");
						records = resultJSON.getJSONArray("iccardRecord");

						JSONArray jsonArray = new JSONArray();
						String date = "";
						for (int j = 0; j < records.length(); j++) {
							String curDate = records.getJSONObject(j).getString("cdate").split(" ")[0];
							String todayDate = DateUtils.formatDateOnly(new Date());
							// Same run-based grouping as the date search.
							if (type == 0) { //下拉刷新
								if (!date.equals(curDate)) {
									if (jsonArray.length() > 0) {
										if (todayDate.equals(date)) {
											groupTitles.add("今天");
										} else {
											groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
										}
										groupRecords.add(jsonArray);
										jsonArray = new JSONArray();
									}
									date = curDate;
								}
								jsonArray.put(records.getJSONObject(j));
								if (j == records.length() - 1) {
									if (todayDate.equals(date)) {
										groupTitles.add("今天");
									} else {
										groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
									}

									groupRecords.add(jsonArray);
								}
							} else {
								// On load-more, a record whose date title already exists goes into
								// that group, so a day split across pages stays one group. Today's
								// group is titled 今天.
								String title = todayDate.equals(curDate) ? "今天" : curDate + " " + DateUtils.getWeekdayName(curDate);
								if (groupTitles.contains(title)) {
									int index = groupTitles.indexOf(title);
									JSONArray a = groupRecords.get(index);
									a.put(records.getJSONObject(j));
								} else {
									// A day not yet titled follows the run-based grouping and its
									// group is appended at the end. For example, if page 1 ended
									// with day A and page 2 holds A then B, the A records join the
									// existing A group and B becomes a new run closed at the last
									// record.
									if (!date.equals(curDate)) {
										if (jsonArray.length() > 0) {
											if (todayDate.equals(date)) {
												groupTitles.add("今天");
											} else {
												groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
											}
											groupRecords.add(jsonArray);
											jsonArray = new JSONArray();
										}
										date = curDate;
									}
									jsonArray.put(records.getJSONObject(j));
									if (j == records.length() - 1) {
										if (todayDate.equals(date)) {
											groupTitles.add("今天");
										} else {
											groupTitles.add(date + " " + DateUtils.getWeekdayName(date));
										}
										groupRecords.add(jsonArray);
									}
								}
							}

						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the code still goes on to set up the
					// list with whatever groups were added.
					e.printStackTrace();
				}

				// Type 0, or any load while no adapter exists yet, installs a new adapter. Other
				// types notify the existing one.
				if (type == 0 || adapter == null) {
					adapter = new RecordAdapter(context);
					listIcardRecord.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Removes the default group arrow, expands all groups and consumes group clicks,
				// as the date search does.
				listIcardRecord.setGroupIndicator(null);
				for (int i = 0; i < groupTitles.size(); i++) {
					listIcardRecord.expandGroup(i);
				}

				listIcardRecord.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Lists are not changed on failure; only a toast is shown.
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	/**
	 * 适配器Adapter——Expandablelistview
	 */
	private class RecordAdapter extends BaseExpandableListAdapter {

		/**
		 * Used only to get a LayoutInflater for rows.
		 */
		private Context context;

		public RecordAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			// Reads the activity's lists directly, so callers must notify after changing them for
			// the list to show the change.
			return groupTitles.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every title is added together with its array, so both lists have equal length and
			// one group position indexes both.
			return groupRecords.get(groupPosition).length();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object result = null;
			try {
				// Returns null if the JSON lookup fails.
				result = groupRecords.get(groupPosition).get(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions double as ids for groups and children.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final GroupHolder holder;
			// Rows are recycled: a new view caches its TextView in a GroupHolder tag, and a
			// recycled view reuses that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_classes_head, parent, false);
				holder = new GroupHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.text_classes_item_head);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.titleText.setText(groupTitles.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final ChildHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_icard_record, parent, false);
				holder = new ChildHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.text_icard_num);
				holder.dateText = (TextView) convertView.findViewById(R.id.text_icard_date);
				holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icard_record);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			try {
				JSONObject jsonObject = groupRecords.get(groupPosition).getJSONObject(childPosition);
				holder.nameText.setText(jsonObject.getString("icname"));
				// Shows the part of cdate after the first space, the time, since the day is
				// already the group title.
				holder.dateText.setText(jsonObject.getString("cdate").split(" ")[1]);
				// A record of type 1 gets the in icon; any other type gets the out icon.
				if (jsonObject.getInt("type") == 1) {
					holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_in));
				} else {
					holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_out));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Holders keep the views found once per inflated row, so rebinding skips findViewById.
		 */
		public final class GroupHolder {
			public TextView titleText;
		}

		public final class ChildHolder {
			public TextView nameText;
			public TextView dateText;
			public ImageView iconImage;
		}
	}
}
