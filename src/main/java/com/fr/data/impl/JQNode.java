package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree widget as the page gets it: {id, value, text, isParent}. Ids are paths of places, "2-1" the first
 * son of the second node.
 */
public class JQNode {

    private final String id;
    private final String value;
    private final String text;
    private final boolean isParent;

    public JQNode(String id, String value, String text, boolean isParent) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.isParent = isParent;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("id", id).put("value", value).put("text", text).put("isParent", isParent);
    }

    public static JSONArray toJSONArray(List nodes) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < nodes.size(); i++) {
            array.put(((JQNode) nodes.get(i)).toJSONObject());
        }
        return array;
    }

    /**
     * A node of a tree given whole, with the id of its father; an expanded node is given with its sons
     * (ChildNodes), the others with them too unless the tree loads them when they are opened.
     */
    public static class QNode extends JQNode {

        private final String parentID;
        private boolean expand;
        private final List sons = new ArrayList();

        /**
         * @param multipleSelection and checkState are how the page selects the node: as the widget says
         */
        public QNode(String id, String parentID, String value, String text, boolean multipleSelection, int checkState, boolean expand, boolean isParent) {
            super(id, value, text, isParent);
            this.parentID = parentID;
            this.expand = expand;
        }

        public String getParentID() {
            return parentID;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        private JSONObject toJSONObject(boolean async) throws JSONException {
            JSONObject jo = toJSONObject().put("open", expand);
            if (!async || expand) {
                JSONArray sons4Json = new JSONArray();
                for (int i = 0; i < sons.size(); i++) {
                    sons4Json.put(((QNode) sons.get(i)).toJSONObject(async));
                }
                jo.put("ChildNodes", sons4Json);
            }
            return jo;
        }

        public static JSONArray createTreeNode(List nodes) throws JSONException {
            return createTreeNode(nodes, false);
        }

        /**
         * @return the nodes as a tree: those whose father is not among them, each with its sons
         */
        public static JSONArray createTreeNode(List nodes, boolean async) throws JSONException {
            List roots = new ArrayList();
            for (int i = 0; i < nodes.size(); i++) {
                QNode node = (QNode) nodes.get(i);
                node.sons.clear();
            }
            for (int i = 0; i < nodes.size(); i++) {
                QNode node = (QNode) nodes.get(i);
                QNode father = null;
                for (int j = 0; j < nodes.size() && father == null; j++) {
                    if (ComparatorUtils.equals(((QNode) nodes.get(j)).getId(), node.parentID)) {
                        father = (QNode) nodes.get(j);
                    }
                }
                (father == null ? roots : father.sons).add(node);
            }
            JSONArray array = new JSONArray();
            for (int i = 0; i < roots.size(); i++) {
                array.put(((QNode) roots.get(i)).toJSONObject(async));
            }
            return array;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * An entry of a dictionary under a father, by which a tree shows each entry once there.
     */
    public static class Node {
        private final String parentId;
        private final Dictionary.MV mv;

        public Node(String parentId, Dictionary.MV mv) {
            this.parentId = parentId;
            this.mv = mv;
        }

        public boolean equals(Object o) {
            return o instanceof Node && ComparatorUtils.equals(parentId, ((Node) o).parentId) && ComparatorUtils.equals(mv, ((Node) o).mv);
        }

        public int hashCode() {
            return (parentId == null ? 0 : parentId.hashCode()) * 31 + mv.hashCode();
        }
    }
}
