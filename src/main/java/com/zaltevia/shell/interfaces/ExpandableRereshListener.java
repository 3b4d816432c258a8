/*
 * Callback contract with three methods: one passes an author id with nested CicileReplayModel
 * lists, and two pass group and child positions.
 */
package com.zaltevia.shell.interfaces;

import com.zaltevia.shell.model.CicileReplayModel;

import java.util.List;

public interface ExpandableRereshListener {
     void onrefresh(String mAuthorId, List<List<CicileReplayModel>> list);
     void onreplayuser(int groupPosition, int childPosition, String mAuthorId);
     void onDeleteReplay(int groupPosition, int childPosition);
}
