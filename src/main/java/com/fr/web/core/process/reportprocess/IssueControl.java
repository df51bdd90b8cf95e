/*
 * Holds a process task's timed schedule, parsed from a JSON config, and uses a java.util.Timer to
 * run the task at each matching time. parseJSON fills the start and end times, the once-only flag,
 * the hour and minute, the day rule and the months. issueTask works out the next run time and
 * schedules it. When the run fires, doIssue calls the task and then either ends it or calls
 * issueTask again for the next run. lazyActed lets one run happen at once, without a timer, when
 * the start time is less than two minutes past.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于控制执行流程定时刷新的节奏.
 */
public class IssueControl {
	/**
	 * JSON keys; executeMinute, executeHour, executeDay and executeMonth sit inside the frequency
	 * object, and everyDay, weekDay and monthDay sit inside executeDay.
	 */
	public static final String START_TIME = "startTime";
	public static final String ONLY_ONCE = "onlyOnce";
	public static final String FREQUENCY = "frequency";
	public static final String EXECUTE_MINUTE = "executeMinute";
	public static final String EXECUTE_HOUR = "executeHour";
	public static final String EXECUTE_DAY = "executeDay";
	public static final String EVERY_DAY = "everyDay";
	public static final String WEEK_DAY = "weekDay";
	public static final String MONTH_DAY = "monthDay";
	public static final String EXECUTE_MONTH = "executeMonth";
	public static final String END_TIME = "endTime";
	
	private Date startTime = null;

	private boolean onlyOnce = true;

	private int execute_minute = 0;

	private int execute_hour = 0;

	private boolean every_day;

	/**
	 * Weekday numbers from 0 (Sunday) to 6, matched against Calendar.DAY_OF_WEEK minus one, so
	 * "1,3" means Monday and Wednesday.
	 */
	private int[] week_day;

	private int[] month_day;

	/**
	 * Zero-based months in ascending order; nextDate's second loop relies on that order to stop
	 * early.
	 */
	private int[] execute_month;

	private Date endTime = null;
	
	private JSONObject jo;
	
	//告诉服务器是否已经完成定时程序的第一步动作
	private boolean lazyActed = false;

	public IssueControl() {
	}

	public IssueControl(JSONObject jo){
		this.jo = jo;
		parseJSON(jo);
	}

	/**
	 * 根据节点配置信息生成IssueControl类.
	 * 
	 * @param jo 配置信息
	 */
	public void parseJSON(JSONObject jo) {
		
		try{
			Date initStartTime = DateUtils.string2Date(jo.optString(START_TIME), true);
			if(initStartTime != null){
				startTime = initStartTime;
			}

			this.onlyOnce = jo.optBoolean(ONLY_ONCE, true);
	
			Date initendTime = DateUtils.string2Date(jo.optString(END_TIME), true);
			if(initendTime != null){
				this.endTime = initendTime;
			}
	
			// A once-only schedule skips the frequency block entirely.
			if (this.onlyOnce) {
				return;
			}
	
			JSONObject frequence = jo.optJSONObject(FREQUENCY);
			if (frequence == null) {
				return;
			}
	
			execute_minute = frequence.optInt(EXECUTE_MINUTE, 0);
			execute_hour = frequence.optInt(EXECUTE_HOUR, 0);
	
			parseExecuteDay(frequence);
	
			JSONArray executeMonth = frequence.optJSONArray(EXECUTE_MONTH);
			if(executeMonth == null){
				return;
			}
			// Months arrive 1-based: [1,6] is stored as [0,5].
			this.execute_month = new int[executeMonth.length()];
			for(int i=0; i<executeMonth.length(); i++){
				//java月份从0开始
				this.execute_month[i] = executeMonth.getInt(i) - 1;
			}
			Arrays.sort(this.execute_month);
		}catch(Exception e){
			FRContext.getLogger().error("error on init IssueControl!");
		}
	}

	private void parseExecuteDay(JSONObject frequence) {
		try{
			JSONObject executeDay = frequence.optJSONObject(EXECUTE_DAY);
			if (executeDay == null) {
				return;
			}
			// Only one day rule is kept, checked in the order everyDay, weekDay, monthDay.
			if (executeDay.has(EVERY_DAY)) {
				this.every_day = true;
				return;
			}
			if (executeDay.has(WEEK_DAY)) {
				this.week_day = setExcuteDay(executeDay, "weekDay");
				return;
			}
			if (executeDay.has(MONTH_DAY)) {
				this.month_day = setExcuteDay(executeDay, "monthDay");
			}
		}catch(Exception e){
			FRContext.getLogger().error("error on init IssueControl!");
		}
	}

	private int[] setExcuteDay(JSONObject jo, String key){
		try{
			String[] days = jo.optString(key).split(",");
			int[] rs = new int[days.length];
			for (int i = 0; i < rs.length; i++) {
				rs[i] = Integer.parseInt(days[i]);
			}
			return rs;
		}catch(Exception e){
			FRContext.getLogger().error("error on init IssueControl!");
		}
		// A parse failure gives an empty array, so the rule then matches no day at all.
		return ArrayUtils.EMPTY_INT_ARRAY;
	}

	/**
	 * 到时间后转到下一个节点.
	 * @param task
	 */
	public void issueTask(final ProcessTask task) {
		//定制执行开始时间
		if(this.startTime == null){
			this.startTime = task.getCreateTime();
		}
		if(this.endTime == null){
			this.endTime = ProcessManager.getDefaultEndTime();
		}
		// An end time before the start time means nothing is scheduled and the task is not marked
		// over.
		if(this.endTime.before(this.startTime)){
			return;
		}
		if(this.endTime.before(new Date())){
			task.makeIssueOver();
			return;
		}
		//服务器重启至定时程序生效之间的时间内,防止程序因为重启而全部进入懒惰状态
		if(!this.lazyActed){
			long startCount = (new Date()).getTime()-this.startTime.getTime();
			// Runs at once only if the start was 0 to 120000 ms ago.
			if(startCount>=0 && startCount<lazyTimeMil()){
				this.lazyActed = true;
				this.doIssue(task);
				return;
			}
		}
		final Date nextTime = this.nextDate();
		if(nextTime == null){
			return;
		}
		if(nextTime.after(this.endTime)){
			task.makeIssueOver();
			return;
		}
		Timer tt = new Timer();
		// The timer is registered under the task id.
		ProcessManager.registerIssue(task.getId(),tt);
		tt.schedule(new TimerTask() {
			@Override
			public void run() {
				//定时程序被叫醒了
				doIssue(task);
			}
		}, nextTime);
	}
	
	/**
	 * 真正的执行动作.
	 * @param task 当前节点
	 */
	private void doIssue(ProcessTask task) {
		try{
			try{
				task.issue();
			}catch(Exception e){
				FRContext.getLogger().error("error on issue task! " + e.getMessage());
			}
			//如果仅仅一次
			if (this.onlyOnce) {
				task.makeIssueOver();
				return;
			}
			// The run comes back into issueTask, which computes the next time after now.
			issueTask(task);
		}catch(Exception e){
			FRContext.getLogger().error("error on issue task! " + e.getMessage());
		}	
	}
	
	/**
	 * 获得下一次刷新的时间,如果没有下一次时间,能返回空.
	 */
	private Date nextDate(){
		//当前时间的年月日不变,只改变小时分钟.
		Calendar d = Calendar.getInstance();
		Date now = new Date();
		d.setTime(now);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		//告诉服务器已经过了懒惰状态,避免循环逻辑.
		this.lazyActed = true;
		//如果还没到达开始时间
		if(this.startTime.after(now)){
			return this.startTime;
		}
		//如果整个过程不是只执行一次,但是没有设置执行月份,返回null
		if(this.execute_month == null){
			return null;
		}
		//首先在今年选取,如果从今年的数据中选取的,那么一定迟于当前时间
		for(int i=0; i<this.execute_month.length; i++){
			int em = this.execute_month[i];
			//只有等于大于当前执行月份,才能够进行操作
			if(em >= month){
				Date rs = this.findDateInMonth(year, em, now);
				if(rs != null){
					return rs;
				}
			}
		}
		//再在下一年中选取早于当前月份的月份,只要存在,一定是大于当前时间的时间.
		for(int i=0; i<this.execute_month.length; i++){
			int em = this.execute_month[i];
			// Months after the current one were already tried this year, so the loop can stop at
			// the first one.
			if(em <= month){
				//在后面一年中继续选取
				Date rs = this.findDateInMonth(year+1, em, now);
				if(rs != null){
					return rs;
				}
			}else{
				break;
			}
		}
		return null;
	}

	/**
	 * Returns the first candidate day whose time at execute_hour:execute_minute falls strictly
	 * after the given time, or null. Seconds and milliseconds keep their values from the current
	 * clock.
	 */
	private Date findDateInMonth(int year, int month, Date after){
		Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY,23);
		//可选择的天数，又有一部分被筛选了
		int[] dayOfMonths = this.getDaysInMonth(year, month);
		for(int i=0; i<dayOfMonths.length; i++){
			//月份天数递增.
			d.set(Calendar.YEAR, year);
			d.set(Calendar.MONTH, month);
			d.set(Calendar.DAY_OF_MONTH, dayOfMonths[i]);
			d.set(Calendar.HOUR_OF_DAY, this.execute_hour);
			d.set(Calendar.MINUTE, this.execute_minute);
			if(d.getTime().after(after)){
				return d.getTime();
			}
		}
		return null;
	}

	private int[] getDaysInMonth(int year, int month){
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(0L);

		//设置到该月1日,便于后续操作
		d.set(year, month, 1);
		//获得当前所在月的天数
		int len = DateUtils.getMonthMaxDays(year, month);

		if(this.every_day){
			int[] rarr = new int[len];
			for(int i=1; i<=len; i++){
				rarr[i-1] = i;
			}
			return rarr;
		}

		// An empty week_day array still takes this branch and yields no days.
		if(this.week_day != null){
			List<Integer> tarr = new ArrayList<Integer>();
			for(int i=1; i<=len; i++){
				d.set(year, month, i);	
				if(ArrayUtils.indexOf(this.week_day, d.get(
						Calendar.DAY_OF_WEEK)-1) != -1){
					tarr.add(i);
				}
			}
			int[] rarr = new int[tarr.size()];
			for(int i=0; i<tarr.size(); i++){
				rarr[i] = tarr.get(i);
			}
			return rarr;
		}

		// Example: monthDay "31,15" in a 28-day February is sorted to [15,31], count stops at 1,
		// and the result is [15].
		if(this.month_day != null){
			int[] rarr = Arrays.copyOf(this.month_day, this.month_day.length);
			Arrays.sort(rarr);
			int count = 0;
			while(count < rarr.length && rarr[count] <= len){
				count++;
			}
			return Arrays.copyOf(rarr, count);
		}

		// No day rule set, so no month has a day to run on.
		return new int[0];
	}

	/**
	 * 在服务器重启之后到下一次执行定时程序之间的时间
	 * @return 执行的时间
	 */
	private long lazyTimeMil(){
		// 2 minutes in milliseconds.
		return 2*60*1000;
	}

	@Override
	public String toString(){
		// Returns the config JSON only when it came from the JSON constructor; otherwise an empty
		// string.
		if(this.jo != null){
			return this.jo.toString();
		}
		return "";
	}
	
}
