/*
 * Loads a list of SQL statements once per JVM from a resource file, named by an environment
 * variable or flink_tables.sql by default. The instance is created lazily by a holder class and
 * parses the file in its constructor, splitting on "|||" and removing "--" comments.
 */
package com.evroro.est.common.loader;

import com.evroro.est.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableLoader {

    private static final Logger LOG = LoggerFactory.getLogger(TableLoader.class);

    private static String TABLE_LIST_FILE;

    private static int totalTables = 0;

    private List<String> tables;

    static {
        TABLE_LIST_FILE = System.getenv("com.evroro.est.table_config_file");
        if (TABLE_LIST_FILE == null || TABLE_LIST_FILE.trim().length() == 0) {
            TABLE_LIST_FILE = "flink_tables.sql";
        }
    }

    private static class StaticHolder {
        /**
         * Built on the first getInstance call; an exception from loadSql surfaces there as an
         * ExceptionInInitializerError.
         */
        private static final TableLoader INSTANCE = new TableLoader();
    }

    public static TableLoader getInstance() {
        return StaticHolder.INSTANCE;
    }

    private TableLoader() {
        this.tables = this.loadSql();
    }

    public List<String> getTables() {
        return this.tables;
    }

    /**
     * 加载sql文件
     */
    private List<String> loadSql() {
        List<String> sqlList = new ArrayList<>();
        try {

            String sqlContent = ResourceUtils.getFile(TableLoader.class,"/" + TABLE_LIST_FILE);

            // Each alternative consumes "|||" together with any trailing whitespace and line
            // break, so "A;|||\nB;" yields "A;" and "B;"; a bare "|||" also splits.
            String[] sqlArr = sqlContent.split("(\\|\\|\\|\\s*\\r\\n)|(\\|\\|\\|\\s*\\n)|(\\|\\|\\|)");

            for (int i = 0; i < sqlArr.length; i++) {

                // "." does not match line breaks, so each "--" removes only the rest of its own
                // line; fragments left empty are then dropped.
                String sql = sqlArr[i].replaceAll("--.*", "").trim();

                if(!sql.equals("")) sqlList.add(sql);
            }
        }
        catch (Exception ex) {
            // On failure the error is logged and thrown, so that no job runs without its tables.
            LOG.error("load flink create table sql!", ex);
            throw new IllegalStateException("load flink create table sql!", ex);
        }

        return sqlList;

    }

}
