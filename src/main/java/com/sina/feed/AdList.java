/*
 * Holds a list of ad items and picks which ones to show: selectAds keeps ads whose stored view
 * count is under a limit kept in shared preferences, tops up from the front of the list, and
 * raises that limit when no ad qualifies. allocate fills the array with placeholder items, while
 * append, shuffle and shuffleTimes change items in place, so items must already be set before any
 * of them runs.
 */
package com.sina.feed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import com.sina.util.AdViewDb;
import com.sina.util.KitUtils;

public  class AdList {
    //广告条目数据
    public AdItem[] items;
    //广告条目数量
    public int size = 0;
    /**
     * Number of entries in the server's ads array, set by AdParser before installed apps are
     * filtered out.
     */
    public int count;
    /**
     * 选出浏览次数低于当前上限的广告，不足minimum条时用列表前部的广告补足
     * @param minimum 需要的广告条数
     * @param context 上下文
     * @param position 浏览记录数据库的标识
     */
    public AdList selectAds(int minimum,Context context,int position){
        int maxViewCount=2;

        SharedPreferences pf = KitUtils.getPrefs(context);
        // View limit stored under view_count; it starts at 2 and grows by one each time no ad is
        // under it.
        int showCount = pf.getInt("view_count", maxViewCount);

        //数据库
        AdViewDb ads_db=AdViewDb.getInstance(context,position);

        //统计浏览次数少于showCount的广告
        AdList show = new AdList();
        // show.items starts as minimum placeholder items, so slots left unfilled are never null.
        show.allocate(minimum);
        int k = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (items[i] != null) {
                // Stops once minimum ads are picked. Example: minimum 3, limit 2 and view counts
                // 0,3,1,5,0 pick indexes 0, 2 and 4.
                if (k + 1 > minimum) {
                    break;
                } else {
                    int[] viewCount = ads_db.getViewCounts(items[i].id);
                    if (viewCount[0] < showCount) {
                        if (this.items[i] != null) {
                            show.items[k] = this.items[i];
                            k++;
                        }
                    }
                }
            }
        }
        //不足minimum条，则用列表前部的广告补足
        if (minimum-k>=1&&minimum-k<minimum) {
            // Only ads not picked above, so no ad is shown twice.
            for (int i = 0; i < items.length && k < minimum; i++) {
                // Runs only when 0 < k < minimum. Example: minimum 3 with counts 0,3,5,4,1 and
                // limit 2 picks indexes 0 and 4 (k is 2), and index 1 then fills the last slot
                // because index 0 is already in show.items.
                if (items[i] != null && !Arrays.asList(show.items).contains(items[i])) {
                    show.items[k++] = items[i];
                }
            }
        }else if(minimum-k==minimum){
            //没有符合条件的广告，提高浏览次数上限并取列表前minimum条
            pf.edit().putInt("view_count", showCount + 1)
                    .commit();
            // Reached only when k is 0; re-allocating drops anything written so far, and the first
            // minimum ads are copied in list order.
            show.allocate(minimum);
            // Slots beyond this.items keep their placeholders.
            for (int i = 0; i <minimum && i < items.length; i++) {
                show.items[i] = items[i];
            }
        }
        return show;
    }
    //打乱广告列表的显示顺序
    public void shuffle(){
        for (int i = 0; i < items.length; i++) {
            // Swaps each position with a random index in [0, length), drawn anew for each i.
            int j = (int) (Math.random() * items.length);
            AdItem swapped = this.items[i];
            this.items[i] = this.items[j];
            this.items[j] = swapped;
        }
    }
    //打乱广告列表前n条的显示顺序
    public void shuffleTimes(int n){
        for (int i = 0; i <= n-1; i++) {
            // Only positions 0 to n-1 are swapped, each with a random index anywhere in the list,
            // so n must not exceed items.length.
            int j = (int) (Math.random() * items.length);
            AdItem swapped = this.items[i];
            this.items[i] = this.items[j];
            this.items[j] = swapped;
        }
    }
    //向广告列表集合中添加广告数据
    public void append(AdItem[] _items){
        if(_items==null||_items.length<1){
            return;
        }
        // Builds a new array with the old items first and the new ones after; items must not be
        // null here.
        AdItem[] result = new AdItem[this.items.length+_items.length];
        System.arraycopy(this.items, 0, result, 0, this.items.length);
        System.arraycopy(_items, 0, result, this.items.length, _items.length);
        this.items = result;
    }
    public void allocate(int numItem){
        // Replaces any previous contents; each slot gets a new AdItem tied to this list.
        this.items = new AdItem[numItem];
        for (int i = numItem-1; i >=0; i-- ) {
            this.items[i] = new AdItem(this);
        }
    }
}
