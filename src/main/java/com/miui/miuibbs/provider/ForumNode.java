package com.miui.miuibbs.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the forum tree: a group, brand, forum or sub forum ("group", "brand", "forum", "sub")
 * with its children and the id of its parent (fup). allowPost is 1 where topics may be posted.
 */
public class ForumNode {
    public static final String FID_BUG_REPORT = "16";

    private static final String TYPE_BRAND = "brand";

    private String fid;
    private String fup;
    private String name;
    private String type;
    private int allowPost;
    private ForumNode[] children;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ForumNode[] getChildren() {
        return children;
    }

    /**
     * The name, as choice lists (ListEntry) show a forum.
     */
    @Override
    public String toString() {
        return name;
    }

    public static boolean isBrand(ForumNode node) {
        return node != null && TYPE_BRAND.equals(node.type);
    }

    public static ForumNode[] filterAllowPost(ForumNode[] nodes) {
        List<ForumNode> result = new ArrayList<ForumNode>();
        if (nodes != null) {
            for (ForumNode node : nodes) {
                if (node.allowPost == 1) {
                    result.add(node);
                }
            }
        }
        return result.toArray(new ForumNode[result.size()]);
    }

    /**
     * Searches the whole tree, depth first. Returns null when no node has the id.
     */
    public static ForumNode findById(ForumNode[] nodes, String fid) {
        if (nodes == null || fid == null) {
            return null;
        }
        for (ForumNode node : nodes) {
            if (fid.equals(node.fid)) {
                return node;
            }
            ForumNode found = findById(node.children, fid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the node whose children hold the id, or null for a top-level or unknown id.
     */
    public static ForumNode findParent(ForumNode[] nodes, String fid) {
        if (nodes == null || fid == null) {
            return null;
        }
        for (ForumNode node : nodes) {
            if (node.children != null) {
                for (ForumNode child : node.children) {
                    if (fid.equals(child.fid)) {
                        return node;
                    }
                }
                ForumNode found = findParent(node.children, fid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True for the bug-report forum and the forums whose parent it is, looked up among the nodes
     * (the whole tree, or the forums of one group as ChooseForumActivity hands them).
     */
    public static boolean isBugReport(ForumNode[] nodes, String fid) {
        ForumNode node = findById(nodes, fid);
        return FID_BUG_REPORT.equals(fid) || node != null && FID_BUG_REPORT.equals(node.fup);
    }
}
