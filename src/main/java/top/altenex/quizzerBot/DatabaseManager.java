/*
 * Persists the quiz plugin's data in a SQLite file in the plugin's data folder. It covers two
 * question tables (QuizzerBook and extraQuizBook) and two player-statistics tables (PlayerStats
 * and PlayerExtraStats). Every method shares the single Connection that initializeDatabase opens,
 * which also creates any missing tables and adds the receive_quiz column to older databases. The
 * random-question methods check the connection first and reopen it if needed, draw one enabled
 * row, shuffle its options, re-letter the answer to match, and bump the row's showCount.
 * Daily-reward and stat updates first reset a player's daily counter when the stored date is not
 * today. CSV export and import run on an async scheduler task and report success back on the
 * server thread through a callback.
 */
package top.altenex.quizzerBot;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import top.altenex.quizzerBot.model.ExtraQuestion;
import top.altenex.quizzerBot.model.PlayerExtraStats;
import top.altenex.quizzerBot.model.PlayerStats;
import top.altenex.quizzerBot.model.Question;

public class DatabaseManager {
    /**
     * The one JDBC connection used by every query here; initializeDatabase assigns it, and the
     * random-question methods call initializeDatabase again when it is no longer valid.
     */
    private Connection connection;
    /**
     * Held as QuizzerBot rather than JavaPlugin because getConfigManager (for the daily reward
     * limit) is only reachable on that type.
     */
    private final QuizzerBot plugin;

    /**
     * The cast means the plugin passed in must be a QuizzerBot; any other JavaPlugin throws
     * ClassCastException before the database is touched. The database is opened and its schema is
     * prepared during construction, so the manager is usable as soon as it exists.
     */
    public DatabaseManager(JavaPlugin plugin) {
        this.plugin = (QuizzerBot) plugin;
        initializeDatabase();
    }

    /**
     * Opens the connection and runs every CREATE TABLE IF NOT EXISTS, so calling it again on an
     * existing file leaves stored rows intact. It is called from the constructor and again by the
     * random pickers when isConnectionValid fails. An SQLException is logged and swallowed, which
     * can leave connection null or closed; isConnectionValid is how later callers detect that.
     */
    public void initializeDatabase() {
        try {
            // The JDBC URL points at quizzerBook.db inside the plugin's data folder; SQLite
            // creates the file if it is missing, but the folder itself must already exist.
            String url = "jdbc:sqlite:" + plugin.getDataFolder().getAbsolutePath() + "/quizzerBook.db";
            connection = DriverManager.getConnection(url);

            // All DDL statements share one Statement that is closed by try-with-resources once the
            // schema work finishes.
            try (Statement stmt = connection.createStatement()) {
                // 创建题库表
                String sql = "CREATE TABLE IF NOT EXISTS QuizzerBook (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "quiz TEXT NOT NULL," +
                    "optA TEXT," +
                    "optB TEXT," +
                    "optC TEXT," +
                    "optD TEXT," +
                    "answer TEXT NOT NULL," +
                    "isEnable BOOLEAN NOT NULL DEFAULT TRUE," +
                    "showCount INTEGER" +
                    ")";
                stmt.execute(sql);

                // 创建附加题库表
                String extraQuizBook = "CREATE TABLE IF NOT EXISTS extraQuizBook (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type TEXT NOT NULL," +
                    "quiz TEXT NOT NULL," +
                    "optA TEXT," +
                    "optB TEXT," +
                    "optC TEXT," +
                    "optD TEXT," +
                    "answer TEXT NOT NULL," +
                    "isEnable BOOLEAN NOT NULL DEFAULT TRUE," +
                    "showCount INTEGER" +
                    ")";
                stmt.execute(extraQuizBook);

                // 创建玩家统计表
                String createPlayerStatsTable = "CREATE TABLE IF NOT EXISTS PlayerStats (" +
                    "uuid TEXT PRIMARY KEY, " +
                    "username TEXT NOT NULL, " +
                    "total_attempts INTEGER DEFAULT 0, " +
                    "correct_answers INTEGER DEFAULT 0, " +
                    "quick_answers INTEGER DEFAULT 0, " +
                    "daily_rewards INTEGER DEFAULT 0, " +
                    "last_played_date TEXT, " +
                    "receive_quiz BOOLEAN DEFAULT 1)";
                stmt.execute(createPlayerStatsTable);

                // 检查是否需要添加 receive_quiz 列（用于数据库迁移）
                try {
                    // CREATE TABLE IF NOT EXISTS does not change a table that already exists, so
                    // an older PlayerStats without receive_quiz is detected through the JDBC
                    // metadata column lookup.
                    DatabaseMetaData md = connection.getMetaData();
                    ResultSet rs = md.getColumns(null, null, "PlayerStats", "receive_quiz");
                    // An empty result from getColumns means the column is absent; existing rows
                    // then get the default 1 (receive quizzes) from the ALTER.
                    if (!rs.next()) {
                        // 列不存在，添加列
                        stmt.execute("ALTER TABLE PlayerStats ADD COLUMN receive_quiz BOOLEAN DEFAULT 1");
                        QuizzerBot.log.info("数据库迁移成功：已添加 receive_quiz 列");
                    }
                    rs.close();
                } catch (Exception e) {
                    // Migration problems are only logged so that the remaining tables are still
                    // created.
                    QuizzerBot.log.warning("检查或添加 receive_quiz 列时出错: " + e.getMessage());
                }

                // 创建玩家附加题统计表
                String createPlayerExtraStatsTable = "CREATE TABLE IF NOT EXISTS PlayerExtraStats (" +
                    "uuid TEXT PRIMARY KEY, " +
                    "username TEXT NOT NULL, " +
                    "total_attempts INTEGER DEFAULT 0, " +
                    "correct_answers INTEGER DEFAULT 0, " +
                    "last_played_date TEXT)";
                stmt.execute(createPlayerExtraStatsTable);

                QuizzerBot.log.info("数据库初始化完成");
            }
        } catch (SQLException e) {
            // Initialization failures are logged rather than thrown, so the plugin keeps running.
            // Later queries will then fail inside their own catch blocks, or the random pickers
            // will retry.
            QuizzerBot.log.log(Level.SEVERE, "数据库初始化失败", e);
        }
    }

    /**
     * Inserts a new row and lets AUTOINCREMENT assign the id, so any id already on the Question
     * object is ignored. It returns false only when the insert throws.
     */
    public boolean addQuestion(Question question) {
        String sql = "INSERT INTO QuizzerBook(quiz, optA, optB, optC, optD, answer, isEnable, showCount) VALUES(?,?,?,?,?,?,?,?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, question.getQuiz());
            pstmt.setString(2, question.getOptA());
            pstmt.setString(3, question.getOptB());
            pstmt.setString(4, question.getOptC());
            pstmt.setString(5, question.getOptD());
            pstmt.setString(6, question.getAnswer());
            // New questions always start enabled with showCount 0, whatever the Question object
            // carries for those fields.
            pstmt.setBoolean(7, true);
            pstmt.setInt(8, 0);
            pstmt.executeUpdate();
            QuizzerBot.log.info("成功添加问题: " + question.getQuiz());
            return true;
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "添加问题失败", e);
            return false;
        }
    }

    /**
     * Same as addQuestion but for extraQuizBook, which also stores the type string.
     * getRandomExtraQuestion later matches that type against a lower-cased key, so types are
     * expected to be stored in lower case.
     */
    public boolean addExtraQuestion(ExtraQuestion question) {
        String sql = "INSERT INTO extraQuizBook(type, quiz, optA, optB, optC, optD, answer, isEnable, showCount) VALUES(?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, question.getType());
            pstmt.setString(2, question.getQuiz());
            pstmt.setString(3, question.getOptA());
            pstmt.setString(4, question.getOptB());
            pstmt.setString(5, question.getOptC());
            pstmt.setString(6, question.getOptD());
            pstmt.setString(7, question.getAnswer());
            pstmt.setBoolean(8, true);
            pstmt.setInt(9, 0);
            pstmt.executeUpdate();
            QuizzerBot.log.info("成功添加附加问题: " + question.getQuiz());
            return true;
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "添加附加问题失败", e);
            return false;
        }
    }

    /**
     * Removes the row by id. A missing id is only logged as not found, and the caller gets no
     * return value to tell the two outcomes apart.
     */
    public void deleteQuestion(int id) {
        String sql = "DELETE FROM QuizzerBook WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            int affectedRows = pstmt.executeUpdate();
            // executeUpdate returns the number of deleted rows, so 0 means no row had this id.
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功删除ID为 " + id + " 的问题");
            } else {
                QuizzerBot.log.info("未找到ID为 " + id + " 的问题");
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "删除问题失败", e);
        }
    }

    public void deleteExtraQuestion(int id) {
        String sql = "DELETE FROM extraQuizBook WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            int affectedRows = pstmt.executeUpdate();
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功删除ID为 " + id + " 的附加问题");
            } else {
                QuizzerBot.log.info("未找到ID为 " + id + " 的附加问题");
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "删除附加问题失败", e);
        }
    }

    /**
     * Sets isEnable to the given value rather than flipping it. It returns TRUE only when a row
     * with this id exists, and FALSE when no row matches or the update fails.
     */
    public Boolean toggleQuestion(Integer id, Boolean isEnable) {
        String sql = "UPDATE QuizzerBook SET isEnable = ? WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setBoolean(1, isEnable);
            pstmt.setInt(2, id);
            // An update that sets isEnable to its current value still matches the row, so it still
            // counts as success here.
            int affectedRows = pstmt.executeUpdate();
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功切换ID为 " + id + " 的状态为" + isEnable);
                return true;
            } else {
                QuizzerBot.log.info("切换失败,未找到ID为 " + id + " 的问题");
                return false;
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "切换问题开关失败", e);
            return false;
        }
    }

    /**
     * Extra-question counterpart of toggleQuestion with the same return rules. Disabled rows are
     * skipped by the random pickers because they filter on isEnable = 1.
     */
    public Boolean toggleExtraQuestion(Integer id, Boolean isEnable) {
        String sql = "UPDATE extraQuizBook SET isEnable = ? WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setBoolean(1, isEnable);
            pstmt.setInt(2, id);
            int affectedRows = pstmt.executeUpdate();
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功切换ID为 " + id + " 的状态为" + isEnable);
                return true;
            } else {
                QuizzerBot.log.info("切换失败,未找到ID为 " + id + " 的附加问题");
                return false;
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "切换附加问题开关失败", e);
            return false;
        }
    }

    /**
     * Updates one column of one QuizzerBook row. The column name cannot be bound as a parameter,
     * so it is checked against a fixed whitelist before being spliced into the SQL.
     */
    public boolean updateQuestionField(int id, String field, Object value) {
        // Any name outside this set, for example "id" or a typo such as "opta" (the check is
        // case-sensitive), is rejected before any SQL is built.
        Set<String> allowedFields = Set.of("quiz", "optA", "optB", "optC", "optD", "answer", "isEnable", "showCount");

        if (!allowedFields.contains(field)) {
            QuizzerBot.log.warning("尝试更新不允许的字段: " + field);
            return false;
        }

        // Only a whitelisted name reaches this concatenation; the value and id are still bound as
        // parameters.
        String sql = "UPDATE QuizzerBook SET " + field + " = ? WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            // The value is bound by its runtime type: Integer, String and Boolean are supported.
            // For example, ("isEnable", Boolean.FALSE) binds a boolean and ("showCount", 5) binds
            // an int, while a Long or Double is rejected with false.
            switch (value) {
                case Integer i -> pstmt.setInt(1, i);
                case String s -> pstmt.setString(1, s);
                case Boolean b -> pstmt.setBoolean(1, b);
                default -> {
                    QuizzerBot.log.warning("不支持的值类型: " + value.getClass().getName());
                    return false;
                }
            }

            // Parameter 2 is the WHERE id, bound after the value in parameter 1 to match the order
            // of the placeholders.
            pstmt.setInt(2, id);

            // Zero affected rows means no question has this id, and false is returned without any
            // exception.
            int affectedRows = pstmt.executeUpdate();
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功更新问题ID " + id + " 的字段 " + field);
                return true;
            } else {
                QuizzerBot.log.info("未找到ID为 " + id + " 的问题");
                return false;
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新问题字段失败", e);
            return false;
        }
    }

    /**
     * Same whitelist-then-bind flow as updateQuestionField, applied to extraQuizBook, with "type"
     * added to the writable columns.
     */
    public boolean updateExtraQuestionField(int id, String field, Object value) {
        Set<String> allowedFields = Set.of("type","quiz", "optA", "optB", "optC", "optD", "answer", "isEnable", "showCount");

        if (!allowedFields.contains(field)) {
            QuizzerBot.log.warning("尝试更新不允许的字段: " + field);
            return false;
        }

        // The field has already passed the whitelist above, so only those nine column names can
        // appear in this statement.
        String sql = "UPDATE extraQuizBook SET " + field + " = ? WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            switch (value) {
                case Integer i -> pstmt.setInt(1, i);
                case String s -> pstmt.setString(1, s);
                case Boolean b -> pstmt.setBoolean(1, b);
                default -> {
                    QuizzerBot.log.warning("不支持的值类型: " + value.getClass().getName());
                    return false;
                }
            }

            pstmt.setInt(2, id);

            int affectedRows = pstmt.executeUpdate();
            if (affectedRows > 0) {
                QuizzerBot.log.info("成功更新附加问题ID " + id + " 的字段 " + field);
                return true;
            } else {
                QuizzerBot.log.info("未找到ID为 " + id + " 的附加问题");
                return false;
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新附加问题字段失败", e);
            return false;
        }
    }

    /**
     * Returns one page of QuizzerBook rows, disabled ones included. Pages are numbered from 1:
     * page 3 with perPage 10 binds LIMIT 10 OFFSET 20, giving rows 21 to 30 of the chosen
     * ordering. A page past the end, or a query error, returns an empty list.
     */
    public List<Question> getQuestions(int page, int perPage, boolean sortBy) {
        List<Question> questions = new ArrayList<>();
        String sql = "SELECT * FROM QuizzerBook";

        // When sortBy is true the most-shown questions come first; when false the rows follow
        // insertion order by id.
        if (sortBy) {
            sql += " ORDER BY showCount DESC";
        } else {
            sql += " ORDER BY id ASC";
        }

        sql += " LIMIT ? OFFSET ?";

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, perPage);
            // Page 0 or below gives a negative offset; SQLite treats that as 0, so the first page
            // is returned.
            pstmt.setInt(2, (page - 1) * perPage);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Question question = new Question(
                    rs.getInt("id"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                );
                questions.add(question);
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取问题列表失败", e);
        }

        return questions;
    }

    /**
     * Paging counterpart of getQuestions for extraQuizBook, with the same 1-based page arithmetic
     * and the same ordering switch.
     */
    public List<ExtraQuestion> getExtraQuestions(int page, int perPage, boolean sortBy) {
        List<ExtraQuestion> questions = new ArrayList<>();
        String sql = "SELECT * FROM extraQuizBook";

        if (sortBy) {
            sql += " ORDER BY showCount DESC";
        } else {
            sql += " ORDER BY id ASC";
        }

        sql += " LIMIT ? OFFSET ?";

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, perPage);
            pstmt.setInt(2, (page - 1) * perPage);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                ExtraQuestion question = new ExtraQuestion(
                    rs.getInt("id"),
                    rs.getString("type"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                );
                questions.add(question);
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取附加问题列表失败", e);
        }

        return questions;
    }

    /**
     * Looks up a single question by primary key. It returns null both when no row has this id and
     * when the query fails, so callers cannot distinguish the two cases.
     */
    public Question getQuestionById(int id) {
        String sql = "SELECT * FROM QuizzerBook WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new Question(
                    rs.getInt("id"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取问题详情失败", e);
        }
        return null;
    }

    /**
     * Extra-question counterpart of getQuestionById, also returning null when the id is absent or
     * the query fails.
     */
    public ExtraQuestion getExtraQuestionById(int id) {
        String sql = "SELECT * FROM extraQuizBook WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, id);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new ExtraQuestion(
                    rs.getInt("id"),
                    rs.getString("type"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取问题详情失败", e);
        }
        return null;
    }

    /**
     * Picks a random enabled QuizzerBook question, returns a copy with shuffled options and a
     * re-lettered answer, and adds one to the stored showCount. It returns null when the
     * connection cannot be restored, the query fails, or no enabled question exists.
     */
    public Question getRandomQuestion() {
        // 检查数据库连接是否有效，如果无效则重新连接
        if (!isConnectionValid()) {
            QuizzerBot.log.warning("数据库连接无效，尝试重新连接...");
            initializeDatabase();
            if (!isConnectionValid()) {
                QuizzerBot.log.severe("无法重新建立数据库连接");
                return null;
            }
        }

        List<Question> questions = new ArrayList<>();
        // isEnable = 1 matches rows that were stored with a boolean true, since SQLite keeps
        // booleans as the integer 1.
        String selectSql = "SELECT * FROM QuizzerBook WHERE isEnable = 1 ORDER BY showCount ASC";

        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(selectSql)) {
            while (rs.next()) {
                questions.add(new Question(
                    rs.getInt("id"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                ));
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取问题列表失败", e);
            return null;
        }

        if (questions.isEmpty()) {
            return null;
        }

        // Math.random() lies in [0, 1), so the index is always in range; with 4 questions, 0.99 ×
        // 4 truncates to 3. Each enabled row is equally likely regardless of the ORDER BY.
        int randomIndex = (int) (Math.random() * questions.size());
        Question selectedQuestion = questions.get(randomIndex);

        // 创建选项打乱后的题目副本
        Question shuffledQuestion = shuffleQuestionOptions(selectedQuestion);

        // The increment is done in SQL from the stored value rather than written back from the
        // Java object, so it adds to whatever the row holds at that moment.
        String updateSql = "UPDATE QuizzerBook SET showCount = showCount + 1 WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(updateSql)) {
            pstmt.setInt(1, selectedQuestion.getId());
            pstmt.executeUpdate();
            // Only the unshuffled object is bumped; the returned copy was built before this line
            // and carries the pre-increment showCount.
            selectedQuestion.setShowCount(selectedQuestion.getShowCount() + 1);
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新问题展示次数失败", e);
        }

        // A failed showCount update is logged but does not stop the shuffled question from being
        // returned.
        return shuffledQuestion;
    }

    /**
     * Entry point for extra questions: it restores the connection like getRandomQuestion, then
     * routes by type. Null is returned when the connection stays invalid or the chosen path finds
     * nothing.
     */
    public ExtraQuestion getRandomExtraQuestion(String type) {
        // 检查数据库连接是否有效，如果无效则重新连接
        if (!isConnectionValid()) {
            QuizzerBot.log.warning("数据库连接无效，尝试重新连接...");
            initializeDatabase();
            if (!isConnectionValid()) {
                QuizzerBot.log.severe("无法重新建立数据库连接");
                return null;
            }
        }

        // Types are stored in lower case, so the menu's "NORMAL", "CET4", ... are lowered first.
        // "normal" picks the multiple-choice path; any other type string is treated as a
        // word-question type and matched against the type column.
        type = type.toLowerCase();
        if (type.equals("normal")) {
            return getRandomChoiceQuestion();
        } else {
            return getRandomWordQuestion(type);
        }
    }

    /**
     * Multiple-choice path for extra questions. It reads every enabled 'normal' row, picks one
     * uniformly, shuffles its stored options, and bumps its showCount.
     */
    private ExtraQuestion getRandomChoiceQuestion() {
        List<ExtraQuestion> questions = new ArrayList<>();
        // The type is a literal here, so this statement has no parameters to bind before
        // executeQuery.
        String selectSql = "SELECT * FROM extraQuizBook WHERE isEnable = 1 AND type = 'normal' ORDER BY showCount ASC";

        try (PreparedStatement pstmt = connection.prepareStatement(selectSql);
             ResultSet rs = pstmt.executeQuery()) {
            while (rs.next()) {
                questions.add(new ExtraQuestion(
                    rs.getInt("id"),
                    rs.getString("type"),
                    rs.getString("quiz"),
                    rs.getString("optA"),
                    rs.getString("optB"),
                    rs.getString("optC"),
                    rs.getString("optD"),
                    rs.getString("answer"),
                    rs.getBoolean("isEnable"),
                    rs.getInt("showCount")
                ));
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取选择题列表失败", e);
            return null;
        }

        // An empty pool (no enabled 'normal' rows) returns null, which the caller passes through
        // unchanged.
        if (questions.isEmpty()) {
            QuizzerBot.log.info("没有找到可用的选择题。");
            return null;
        }

        // 随机选择一个 ExtraQuestion
        int randomIndex = (int) (Math.random() * questions.size());
        // As in getRandomQuestion, the index is drawn uniformly from [0, size).
        ExtraQuestion selectedQuestion = questions.get(randomIndex);

        // 打乱选项并相应地更新答案
        ExtraQuestion shuffledQuestion = shuffleOptions(selectedQuestion);

        // 更新 showCount
        updateExtraQuestionShowCount(selectedQuestion.getId());

        // The showCount of the returned object is the value read before the update above.
        return shuffledQuestion;
    }

    /**
     * Builds a four-choice vocabulary question from rows of one type. The chosen row's optA is the
     * correct choice, and the wrong choices are optA values taken from other rows of the same
     * type.
     */
    private ExtraQuestion getRandomWordQuestion(String type) {
        // 获取所有匹配类型的题目
        List<ExtraQuestion> allQuestions = new ArrayList<>();
        // The type is bound as a parameter, and the caller has already lower-cased it.
        String selectSql = "SELECT * FROM extraQuizBook WHERE isEnable = 1 AND type = ? ORDER BY showCount ASC";

        try (PreparedStatement pstmt = connection.prepareStatement(selectSql)) {
            pstmt.setString(1, type);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    allQuestions.add(new ExtraQuestion(
                        rs.getInt("id"),
                        rs.getString("type"),
                        rs.getString("quiz"),
                        rs.getString("optA"),
                        rs.getString("optB"),
                        rs.getString("optC"),
                        rs.getString("optD"),
                        rs.getString("answer"),
                        rs.getBoolean("isEnable"),
                        rs.getInt("showCount")
                    ));
                }
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取背单词题列表失败", e);
            return null;
        }

        if (allQuestions.isEmpty()) {
            QuizzerBot.log.info("没有找到可用的背单词题。");
            return null;
        }

        // 随机选择一个主题目
        int randomIndex = (int) (Math.random() * allQuestions.size());
        ExtraQuestion mainQuestion = allQuestions.get(randomIndex);

        // 获取所有其他题目的内容（作为错误选项）
        List<String> allAnswers = new ArrayList<>();
        // In word questions only optA of each row is used; optB to optD of stored rows play no
        // part in the generated choices.
        String correctContent = mainQuestion.getOptA(); // 正确答案内容

        // Candidates are de-duplicated and exclude the correct text, along with null and empty
        // values. For example, if three rows have optA "apple", "banana" and "apple" and the first
        // is chosen, the pool becomes ["banana"].
        for (ExtraQuestion q : allQuestions) {
            String candidate = q.getOptA(); // 获取候选选项内容
            if (candidate != null && !candidate.isEmpty() && !candidate.equals(correctContent)
                    && !allAnswers.contains(candidate)) {
                allAnswers.add(candidate);
            }
        }

        // 随机选择3个错误选项
        List<String> wrongAnswers = new ArrayList<>();
        // The loop stops at three picks or when the pool is used up. Because the pool holds
        // distinct strings, redrawing a duplicate only repeats an iteration; it cannot stall the
        // loop forever.
        while (wrongAnswers.size() < 3 && wrongAnswers.size() < allAnswers.size()) {
            String randomAnswer = allAnswers.get((int) (Math.random() * allAnswers.size()));
            if (!wrongAnswers.contains(randomAnswer)) {
                wrongAnswers.add(randomAnswer);
            }
        }

        // 确保有3个错误选项，如果不够就填充占位符
        while (wrongAnswers.size() < 3) {
            // With the pool ["banana"] above, the wrong choices become "banana", "-", "-".
            // shuffleOptions later drops each "-", so only two real choices are shown and the
            // padding ends up in the last slots.
            wrongAnswers.add("-");
        }

        // 创建包含所有选项的 ExtraQuestion
        ExtraQuestion wordQuestion = new ExtraQuestion(
            mainQuestion.getId(),
            mainQuestion.getType(),
            mainQuestion.getQuiz(),
            correctContent,  // optA 存储正确答案内容
            wrongAnswers.get(0),
            wrongAnswers.get(1),
            wrongAnswers.get(2),
            "A",  // 正确答案是 A
            mainQuestion.isEnable(),
            mainQuestion.getShowCount()
        );

        // 打乱选项并相应地更新答案
        ExtraQuestion shuffledQuestion = shuffleOptions(wordQuestion);

        // 更新 showCount
        updateExtraQuestionShowCount(mainQuestion.getId());

        return shuffledQuestion;
    }

    /**
     * Shuffles the non-empty options of an extra question and recomputes the answer letter. Null,
     * blank and "-" options are removed, the rest are shuffled with their original positions kept
     * alongside, and the result is padded back to four slots with "-".
     */
    private ExtraQuestion shuffleOptions(ExtraQuestion originalQuestion) {
        // 获取所有选项
        List<String> options = new ArrayList<>();
        options.add(originalQuestion.getOptA());
        options.add(originalQuestion.getOptB());
        options.add(originalQuestion.getOptC());
        options.add(originalQuestion.getOptD());

        // 移除空选项和占位符
        List<String> validOptions = new ArrayList<>();
        List<Integer> validIndices = new ArrayList<>();
        // validIndices records each kept option's original slot (0 for A up to 3 for D), so the
        // correct answer can still be traced after the shuffle.
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            // "-" is the same placeholder that getRandomWordQuestion and the padding below
            // produce, so already-padded questions shuffle only their real options.
            if (option != null && !option.trim().isEmpty() && !option.equals("-")) {
                validOptions.add(option);
                validIndices.add(i);
            }
        }

        // 没有有效选项时直接返回原题
        if (validOptions.isEmpty()) {
            // With no usable option the question is returned as-is, with the original object and
            // answer, and no copy is made.
            return originalQuestion;
        }

        // 打乱有效选项
        List<String> shuffledOptions = new ArrayList<>(validOptions);
        // Options and indices are shuffled in lockstep by swapping both lists at the same i and j,
        // so shuffledIndices.get(k) is always the original slot of shuffledOptions.get(k).
        List<Integer> shuffledIndices = new ArrayList<>(validIndices);

        // 使用Fisher-Yates洗牌算法
        for (int i = shuffledOptions.size() - 1; i > 0; i--) {
            // j is uniform in [0, i], which gives every permutation of the valid options the same
            // probability.
            int j = (int) (Math.random() * (i + 1));
            // 交换选项
            String tempOption = shuffledOptions.get(i);
            shuffledOptions.set(i, shuffledOptions.get(j));
            shuffledOptions.set(j, tempOption);

            // 交换索引
            Integer tempIndex = shuffledIndices.get(i);
            shuffledIndices.set(i, shuffledIndices.get(j));
            shuffledIndices.set(j, tempIndex);
        }

        // 找到新的正确答案位置
        String correctAnswerLetter = originalQuestion.getAnswer().toUpperCase();
        // The stored answer is expected to start with a letter from A to D; a lower-case "c" is
        // upper-cased first and maps to index 2.
        int originalCorrectIndex = correctAnswerLetter.charAt(0) - 'A';

        // Trace: options x, "-", y, z with answer C give validIndices [0,2,3]. A shuffle to z, x,
        // y leaves indices [3,0,2], and original index 2 is found at position 2, so the new answer
        // is "C". If no kept slot matches the original letter, the answer defaults to A.
        int newCorrectIndex = 0;
        for (int i = 0; i < shuffledIndices.size(); i++) {
            if (shuffledIndices.get(i) == originalCorrectIndex) {
                newCorrectIndex = i;
                break;
            }
        }

        // 补齐到4个选项
        while (shuffledOptions.size() < 4) {
            // Padding goes after the shuffled options, so real choices always take the leading
            // letters; three real options become A to C with D set to "-".
            shuffledOptions.add("-");
        }

        // 创建新的 ExtraQuestion
        return new ExtraQuestion(
            originalQuestion.getId(),
            originalQuestion.getType(),
            originalQuestion.getQuiz(),
            shuffledOptions.get(0),
            shuffledOptions.get(1),
            shuffledOptions.get(2),
            shuffledOptions.get(3),
            String.valueOf((char) ('A' + newCorrectIndex)),
            originalQuestion.isEnable(),
            originalQuestion.getShowCount()
        );
    }

    /**
     * Same shuffle-and-reletter procedure as shuffleOptions, but for QuizzerBook Question objects,
     * which have no type field.
     */
    private Question shuffleQuestionOptions(Question originalQuestion) {
        // 获取所有选项
        List<String> options = new ArrayList<>();
        options.add(originalQuestion.getOptA());
        options.add(originalQuestion.getOptB());
        options.add(originalQuestion.getOptC());
        options.add(originalQuestion.getOptD());

        // 移除空选项和占位符
        List<String> validOptions = new ArrayList<>();
        List<Integer> validIndices = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            if (option != null && !option.trim().isEmpty() && !option.equals("-")) {
                validOptions.add(option);
                validIndices.add(i);
            }
        }

        // 没有有效选项时直接返回原题
        if (validOptions.isEmpty()) {
            return originalQuestion;
        }

        // 打乱有效选项
        List<String> shuffledOptions = new ArrayList<>(validOptions);
        List<Integer> shuffledIndices = new ArrayList<>(validIndices);

        // 使用Fisher-Yates洗牌算法
        for (int i = shuffledOptions.size() - 1; i > 0; i--) {
            int j = (int) (Math.random() * (i + 1));
            // 交换选项
            String tempOption = shuffledOptions.get(i);
            shuffledOptions.set(i, shuffledOptions.get(j));
            shuffledOptions.set(j, tempOption);

            // 交换索引
            Integer tempIndex = shuffledIndices.get(i);
            shuffledIndices.set(i, shuffledIndices.get(j));
            shuffledIndices.set(j, tempIndex);
        }

        // 找到新的正确答案位置
        String correctAnswerLetter = originalQuestion.getAnswer().toUpperCase();
        // The original answer letter is converted to a 0–3 slot index and then located in the
        // shuffled index list, exactly as in shuffleOptions.
        int originalCorrectIndex = correctAnswerLetter.charAt(0) - 'A';

        int newCorrectIndex = 0;
        for (int i = 0; i < shuffledIndices.size(); i++) {
            if (shuffledIndices.get(i) == originalCorrectIndex) {
                newCorrectIndex = i;
                break;
            }
        }

        // 补齐到4个选项
        while (shuffledOptions.size() < 4) {
            shuffledOptions.add("-");
        }

        // 创建新的 Question
        return new Question(
            originalQuestion.getId(),
            originalQuestion.getQuiz(),
            shuffledOptions.get(0),
            shuffledOptions.get(1),
            shuffledOptions.get(2),
            shuffledOptions.get(3),
            String.valueOf((char) ('A' + newCorrectIndex)),
            originalQuestion.isEnable(),
            originalQuestion.getShowCount()
        );
    }

    /**
     * 更新附加问题的展示次数
     * @param questionId 问题ID
     */
    private void updateExtraQuestionShowCount(int questionId) {
        // Increments in SQL like getRandomQuestion does, but leaves the in-memory object
        // untouched. A failure is only logged.
        String updateSql = "UPDATE extraQuizBook SET showCount = showCount + 1 WHERE id = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(updateSql)) {
            pstmt.setInt(1, questionId);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新问题展示次数失败", e);
        }
    }

    /**
     * Ensures a PlayerStats row exists for the UUID. A new player gets a row with the table's
     * default counters and receive_quiz 1; for an existing player the upsert clause refreshes the
     * stored username and keeps the counters.
     */
    public void initPlayerData(UUID uuid, String username) {
        String sql = "INSERT OR IGNORE INTO PlayerStats (uuid, username, receive_quiz) VALUES (?, ?, 1) " +
            "ON CONFLICT(uuid) DO UPDATE SET username = excluded.username";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setString(2, username);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "初始化玩家数据失败", e);
        }
    }

    /**
     * PlayerExtraStats counterpart of initPlayerData: it creates the row with default counters or
     * refreshes the username on an existing uuid.
     */
    public void initPlayerExtraData(UUID uuid, String username) {
        String sql = "INSERT OR IGNORE INTO PlayerExtraStats (uuid, username) VALUES (?, ?) " +
            "ON CONFLICT(uuid) DO UPDATE SET username = excluded.username";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setString(2, username);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "初始化玩家附加题数据失败", e);
        }
    }

    /**
     * Reads the extra-question stats for one UUID, returning null when the player has no row yet
     * or the query fails.
     */
    public PlayerExtraStats getPlayerExtraStats(UUID uuid) {
        String sql = "SELECT * FROM PlayerExtraStats WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new PlayerExtraStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getString("last_played_date")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取玩家附加题统计失败", e);
        }
        return null;
    }

    /**
     * Looks up extra stats by username. The column has no unique constraint, so if two UUIDs share
     * a name, whichever row SQLite returns first is used.
     */
    public PlayerExtraStats getPlayerExtraStatsByUsername(String username) {
        String sql = "SELECT * FROM PlayerExtraStats WHERE username = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, username);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new PlayerExtraStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getString("last_played_date")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取玩家附加题统计失败", e);
        }
        return null;
    }

    /**
     * Writes the whole PlayerExtraStats record. Values not carried by the object fall back to
     * defaults only for columns absent from the column list, and here all five are listed.
     */
    public void updatePlayerExtraStats(PlayerExtraStats stats) {
        // REPLACE rewrites the whole row, so every column is written.
        String sql = "INSERT OR REPLACE INTO PlayerExtraStats (uuid, username, total_attempts, correct_answers, last_played_date) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, stats.getuuid());
            pstmt.setString(2, stats.getusername());
            pstmt.setInt(3, stats.gettotal_attempts());
            pstmt.setInt(4, stats.getcorrect_answers());
            pstmt.setString(5, stats.last_played_date());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新玩家附加题统计失败", e);
        }
    }

    /**
     * Adds the given deltas to the player's extra counters and stamps today's ISO date (for
     * example 2025-03-01 in yyyy-MM-dd form). Nothing changes if the UUID has no row, so
     * initPlayerExtraData must run first.
     */
    public void incrementPlayerExtraStats(UUID uuid, int attemptsIncrement, int correctIncrement) {
        String currentDate = LocalDate.now().toString();
        String sql = "UPDATE PlayerExtraStats SET " +
            "total_attempts = total_attempts + ?, " +
            "correct_answers = correct_answers + ?, " +
            "last_played_date = ? " +
            "WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, attemptsIncrement);
            pstmt.setInt(2, correctIncrement);
            pstmt.setString(3, currentDate);
            pstmt.setString(4, uuid.toString());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "批量更新玩家附加题数据失败", e);
        }
    }

    /**
     * Reads one player's full PlayerStats row, including receive_quiz. It returns null when the
     * row is absent or the query fails.
     */
    public PlayerStats getPlayerStats(UUID uuid) {
        String sql = "SELECT * FROM PlayerStats WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new PlayerStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getInt("quick_answers"),
                    rs.getInt("daily_rewards"),
                    rs.getString("last_played_date"),
                    rs.getBoolean("receive_quiz")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取玩家统计失败", e);
        }
        return null;
    }

    /**
     * Username lookup with the same first-match behaviour as getPlayerExtraStatsByUsername.
     */
    public PlayerStats getPlayerStatsByUsername(String username) {
        String sql = "SELECT * FROM PlayerStats WHERE username = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, username);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                return new PlayerStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getInt("quick_answers"),
                    rs.getInt("daily_rewards"),
                    rs.getString("last_played_date"),
                    rs.getBoolean("receive_quiz")
                );
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取玩家统计失败", e);
        }
        return null;
    }

    /**
     * Writes every PlayerStats column from the object. Because REPLACE deletes and re-inserts the
     * row on a uuid conflict, each field on stats ends up stored, including daily_rewards and
     * receive_quiz.
     */
    public void updatePlayerStats(PlayerStats stats) {
        String sql = "INSERT OR REPLACE INTO PlayerStats (uuid, username, total_attempts, correct_answers, quick_answers, daily_rewards, last_played_date, receive_quiz) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, stats.getuuid());
            pstmt.setString(2, stats.getusername());
            pstmt.setInt(3, stats.gettotal_attempts());
            pstmt.setInt(4, stats.getcorrect_answers());
            pstmt.setInt(5, stats.getquick_answers());
            pstmt.setInt(6, stats.getdaily_rewards());
            pstmt.setString(7, stats.last_played_date());
            pstmt.setBoolean(8, stats.isReceive_quiz());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新玩家统计失败", e);
        }
    }

    /**
     * Deletes only the PlayerStats row; PlayerExtraStats for the same UUID is left untouched. The
     * next initPlayerData call recreates the row with zeroed counters.
     */
    public void resetPlayerData(String uuid) {
        String sql = "DELETE FROM PlayerStats WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid);
            pstmt.executeUpdate();
            QuizzerBot.log.log(Level.INFO, "玩家数据已重置: " + uuid);
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "重置玩家数据失败", e);
        }
    }

    /**
     * Returns up to limit PlayerStats rows ordered by the chosen key. Callers pass "total",
     * "correct", "quick" or "rewards" so the query targets PlayerStats and every column read below
     * exists. Errors yield whatever rows were collected, usually an empty list.
     */
    public List<PlayerStats> getLeaderboard(String sortBy, int limit) {
        List<PlayerStats> leaderboard = new ArrayList<>();
        // The SQL text is built by a shared helper that picks both the table and the ORDER BY from
        // sortBy.
        String sql = getLeaderboardSql(sortBy);

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, limit);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                PlayerStats stats = new PlayerStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getInt("quick_answers"),
                    rs.getInt("daily_rewards"),
                    rs.getString("last_played_date"),
                    rs.getBoolean("receive_quiz")
                );
                leaderboard.add(stats);
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取排行榜失败", e);
        }

        return leaderboard;
    }

    /**
     * Extra-question leaderboard built with the same helper. Any sortBy other than the four
     * PlayerStats keys reads PlayerExtraStats; "totalExtra" ranks by attempts and anything else by
     * correct answers. The five columns read here exist in both tables.
     */
    public List<PlayerExtraStats> getExtraLeaderboard(String sortBy, int limit) {
        List<PlayerExtraStats> leaderboard = new ArrayList<>();
        String sql = getLeaderboardSql(sortBy);

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, limit);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                PlayerExtraStats stats = new PlayerExtraStats(
                    rs.getString("uuid"),
                    rs.getString("username"),
                    rs.getInt("total_attempts"),
                    rs.getInt("correct_answers"),
                    rs.getString("last_played_date")
                );
                leaderboard.add(stats);
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取排行榜失败", e);
        }

        return leaderboard;
    }

    /**
     * Chooses the table and ordering from a fixed set of keys and returns SQL ending in a LIMIT
     * placeholder. Because no caller text is placed into the SQL, only these few statements can be
     * produced.
     */
    @NotNull
    private static String getLeaderboardSql(String sortBy) {
        String sql;
        // The keys are compared case-sensitively, so "Total" is not one of the four and falls to
        // the PlayerExtraStats branch.
        if (sortBy.equals("total") || sortBy.equals("correct") || sortBy.equals("quick") || sortBy.equals("rewards")) {
            sql = "SELECT * FROM PlayerStats ";
            switch (sortBy.toLowerCase()) {
                case "total":
                    sql += "ORDER BY total_attempts DESC";
                    break;
                case "correct":
                    sql += "ORDER BY correct_answers DESC";
                    break;
                case "quick":
                    sql += "ORDER BY quick_answers DESC";
                    break;
                case "rewards":
                    sql += "ORDER BY daily_rewards DESC";
                    break;
                case "rate":
                default:
                    sql += "ORDER BY (correct_answers * 1.0 / NULLIF(total_attempts, 0)) DESC";
                    break;
            }
        } else {
            // Every string outside the four keys lands here, including typos, and gets the
            // PlayerExtraStats ordering.
            sql = "SELECT * FROM PlayerExtraStats ";
            if (sortBy.equals("totalExtra")) {
                sql += "ORDER BY total_attempts DESC";
            } else {
                sql += "ORDER BY correct_answers DESC";
            }
        }
        // The single placeholder is the row limit, which both leaderboard methods bind as
        // parameter 1.
        sql += " LIMIT ?";
        return sql;
    }

    /**
     * Tries to count one more daily reward for the player and reports whether it was allowed. The
     * date reset runs first so a new day starts from 0. With a limit of 3, the fourth call of a
     * day finds daily_rewards = 3, matches no row and returns false; a player with no row also
     * gets false.
     */
    public boolean incrementDailyRewards(UUID uuid) {
        resetDailyStatsIfNeeded(uuid);

        int dailyLimit = plugin.getConfigManager().getDailyRewardLimit();
        // The limit check and the increment are one UPDATE statement, so the counter cannot pass
        // dailyLimit through this method.
        String sql = "UPDATE PlayerStats SET daily_rewards = daily_rewards + 1 " +
            "WHERE uuid = ? AND daily_rewards < ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setInt(2, dailyLimit);
            return pstmt.executeUpdate() > 0;
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "增加每日奖励计数失败", e);
            return false;
        }
    }

    /**
     * Returns today's reward count after the date reset. A player without a row, or a failed
     * query, reads as 0.
     */
    public int getDailyRewardsCount(UUID uuid) {
        resetDailyStatsIfNeeded(uuid);

        String sql = "SELECT daily_rewards FROM PlayerStats WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            ResultSet rs = pstmt.executeQuery();
            // When the row exists but was last played on an earlier date, the reset above has
            // already zeroed it, so this returns 0 rather than yesterday's count.
            return rs.next() ? rs.getInt("daily_rewards") : 0;
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取每日奖励计数失败", e);
            return 0;
        }
    }

    /**
     * Zeroes daily_rewards and stamps today's date when the stored date is missing or differs from
     * today. Dates are compared as ISO yyyy-MM-dd strings, so any other day triggers the reset and
     * the same day never does. Running it twice on the same day changes nothing the second time.
     */
    private void resetDailyStatsIfNeeded(UUID uuid) {
        String currentDate = LocalDate.now().toString();
        // last_played_date is written only by this reset, so it marks the last day a reset
        // happened rather than each answer.
        String sql = "UPDATE PlayerStats SET " +
            "daily_rewards = 0, " +
            "last_played_date = ? " +
            "WHERE uuid = ? AND (last_played_date IS NULL OR last_played_date != ?)";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, currentDate);
            pstmt.setString(2, uuid.toString());
            pstmt.setString(3, currentDate);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "重置每日数据失败", e);
        }
    }

    /**
     * Adds answer deltas to the main counters. The date reset runs first so the first call on a
     * new day clears daily_rewards and stamps the date before counting. A UUID without a row is
     * left unchanged.
     */
    public void incrementPlayerStats(UUID uuid, int attemptsIncrement, int correctIncrement, int quickIncrement) {
        resetDailyStatsIfNeeded(uuid);

        String sql = "UPDATE PlayerStats SET " +
            "total_attempts = total_attempts + ?, " +
            "correct_answers = correct_answers + ?, " +
            "quick_answers = quick_answers + ? " +
            "WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setInt(1, attemptsIncrement);
            pstmt.setInt(2, correctIncrement);
            pstmt.setInt(3, quickIncrement);
            pstmt.setString(4, uuid.toString());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "批量更新玩家数据失败", e);
        }
    }

    /**
     * Stores whether the player wants to receive quizzes. It has no effect when the player has no
     * PlayerStats row, since the UPDATE then matches nothing.
     */
    public void setPlayerReceiveQuiz(UUID uuid, boolean status) {
        String sql = "UPDATE PlayerStats SET receive_quiz = ? WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setBoolean(1, status);
            pstmt.setString(2, uuid.toString());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "更新玩家答题接收状态失败", e);
        }
    }

    /**
     * Reads the receive_quiz flag for the player.
     */
    public boolean getPlayerReceiveQuiz(UUID uuid) {
        String sql = "SELECT receive_quiz FROM PlayerStats WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getBoolean("receive_quiz");
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "获取玩家答题接收状态失败", e);
        }
        // Reached when there is no row or the query failed; returning true matches the column
        // default of 1, so unknown players are treated as opted in.
        return true;
    }

    /**
     * The connection counts as valid only if it exists, is open, and passes a live check. isValid
     * waits up to 5 seconds for that check.
     */
    private boolean isConnectionValid() {
        try {
            return connection != null && !connection.isClosed() && connection.isValid(5);
        } catch (SQLException e) {
            QuizzerBot.log.warning("检查数据库连接时出错: " + e.getMessage());
            return false;
        }
    }

    /**
     * Closes the shared connection if it is open. Afterwards isConnectionValid returns false, so
     * only the random pickers would reopen it.
     */
    public void closeConnection() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
                QuizzerBot.log.info("数据库连接已关闭");
            }
        } catch (SQLException e) {
            QuizzerBot.log.log(Level.SEVERE, "关闭数据库连接时出错", e);
        }
    }

    // 为 SQL 标识符加双引号并转义其中的双引号
    private static String quoteIdentifier(String identifier) {
        // Doubles any embedded quote and wraps the name in double quotes, so a name like my"tbl
        // becomes "my""tbl" and is read as a single identifier. String.valueOf turns a null name
        // into the text null instead of throwing.
        return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
    }

    /**
     * 将指定表的内容导出到CSV文件。
     *
     * @param tableName 需要导出的表名。
     * @param callback 回调函数，参数为操作是否成功。
     */
    public void exportTableToCSV(String tableName, Consumer<Boolean> callback) {
        // The file and database work run off the server thread. The callback is scheduled back
        // onto the server thread with runTask, so Bukkit API calls inside it run on the main
        // thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The file is named after the table in the data folder, for example QuizzerBook.csv.
            // It is overwritten on each export and is the same path importTableFromCSV reads.
            String filePath = plugin.getDataFolder().getAbsolutePath() + "/" + tableName + ".csv";
            // The table name is quoted as an identifier so it cannot change the shape of the
            // query.
            String sql = "SELECT * FROM " + quoteIdentifier(tableName);
            boolean success = false;

            // 添加 UTF-8 BOM 以支持中文等 Unicode 内容
            try (FileOutputStream fos = new FileOutputStream(filePath);
                 OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                 CSVWriter csvWriter = new CSVWriter(osw)) {

                // 写入 UTF-8 BOM
                fos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});

                // The BOM was written straight to the file stream before the CSV writer produced
                // any output, so it forms the file's first three bytes and the header follows it.
                try (Statement stmt = connection.createStatement();
                     ResultSet rs = stmt.executeQuery(sql)) {

                    // 写入表头
                    ResultSetMetaData metaData = rs.getMetaData();
                    // The header comes from the result-set metadata, so the column order in the
                    // file matches the table's, which the import later uses to build its INSERT.
                    int columnCount = metaData.getColumnCount();
                    String[] columnNames = new String[columnCount];
                    for (int i = 1; i <= columnCount; i++) {
                        columnNames[i - 1] = metaData.getColumnName(i);
                    }
                    csvWriter.writeNext(columnNames);

                    // 写入数据行
                    while (rs.next()) {
                        String[] rowData = new String[columnCount];
                        for (int i = 1; i <= columnCount; i++) {
                            // Every value is exported as text through getString, including numbers
                            // and booleans; the import converts the known numeric and boolean
                            // columns back.
                            rowData[i - 1] = rs.getString(i);
                        }
                        csvWriter.writeNext(rowData);
                    }
                }
                // Success is set only after the header and every row have been written without an
                // SQLException or IOException.
                success = true;
                QuizzerBot.log.info("成功导出表 " + tableName + " 到 " + filePath);
            } catch (SQLException | IOException e) {
                QuizzerBot.log.log(Level.SEVERE, "导出表 " + tableName + " 失败", e);
                success = false;
            }

            boolean finalSuccess = success;
            // success is captured in a final local because the lambda passed to runTask can only
            // use effectively final variables.
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(finalSuccess));
        });
    }

    /**
     * 从CSV文件导入数据到指定表。
     * 导入前会清空目标表的所有数据；清空与插入在同一事务中，导入失败时回滚，表保持原样。
     *
     * @param tableName 需要导入的表名。
     * @param callback 回调函数，参数为操作是否成功。
     */
    public void importTableFromCSV(String tableName, Consumer<Boolean> callback) {
        // Replaces the table's contents with the rows from <table>.csv in the data folder. The
        // work runs asynchronously and the callback is delivered on the server thread. The delete
        // and all inserts share one transaction, which is rolled back on any failure.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String filePath = plugin.getDataFolder().getAbsolutePath() + "/" + tableName + ".csv";
            File csvFile = new File(filePath);

            // A missing file reports false before any change to the database or its autocommit
            // mode.
            if (!csvFile.exists()) {
                QuizzerBot.log.warning("CSV文件不存在: " + filePath);
                plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(false));
                return;
            }

            // success is assigned on every path through the try and catch below, so it is
            // definitely set before the callback uses it.
            boolean success;
            try {
                // 1. 先清空表，避免ID冲突
                connection.setAutoCommit(false);
                // Autocommit is turned off just before this, so the delete stays uncommitted until
                // connection.commit succeeds after the last row.
                try (Statement stmt = connection.createStatement()) {
                    // The delete and the inserts run in one transaction: a header-less file, a
                    // parse error or a failed insert rolls the table back to what it held.
                    stmt.executeUpdate("DELETE FROM " + quoteIdentifier(tableName));
                }

                // 2. 读取CSV并插入数据 - 同样，添加 UTF-8 支持
                try (FileInputStream fis = new FileInputStream(csvFile);
                     InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                     CSVReader reader = new CSVReader(isr)) {
                    // The first CSV record is taken as the header; its names become the INSERT
                    // column list in file order.
                    String[] columnNames = reader.readNext(); // 读取表头
                    if (columnNames == null) {
                        QuizzerBot.log.warning("CSV文件为空: " + filePath);
                        // This early return still passes through the finally block, which turns
                        // autocommit back on after the rollback.
                        connection.rollback();
                        plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(false));
                        return;
                    }
                    // 去掉导出时写入的 UTF-8 BOM，否则第一个列名无法匹配
                    columnNames[0] = columnNames[0].replace("\uFEFF", "");

                    // For header id,quiz,answer this builds INSERT INTO "QuizzerBook" ("id",
                    // "quiz", "answer") VALUES (?, ?, ?). Quoting keeps the names from the file
                    // from altering the statement.
                    StringBuilder insertSql = new StringBuilder("INSERT INTO " + quoteIdentifier(tableName) + " (");
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i > 0) insertSql.append(", ");
                        insertSql.append(quoteIdentifier(columnNames[i]));
                    }
                    insertSql.append(") VALUES (");
                    for (int i = 0; i < columnNames.length; i++) {
                        if (i > 0) insertSql.append(", ");
                        insertSql.append("?");
                    }
                    insertSql.append(")");

                    // rowCount counts the rows inserted so far. It feeds both the success log and
                    // the line number in the field-count error.
                    int rowCount = 0;
                    // One prepared statement is reused for every row, and all its parameters are
                    // rebound on each pass.
                    try (PreparedStatement pstmt = connection.prepareStatement(insertSql.toString())) {
                        String[] nextLine;
                        while ((nextLine = reader.readNext()) != null) {
                            // Values are bound by position against the header, so a row with
                            // another field count fails the import.
                            if (nextLine.length != columnNames.length) {
                                throw new IOException("CSV第 " + (rowCount + 2) + " 行字段数与表头不符");
                            }
                            for (int i = 0; i < nextLine.length; i++) {
                                // 智能处理特殊字段的类型转换
                                if (columnNames[i].equalsIgnoreCase("id") && !nextLine[i].isEmpty()) {
                                    // A non-empty id is bound as an int, which keeps the exported
                                    // ids; a non-numeric id throws NumberFormatException, caught
                                    // below, and rolls the import back.
                                    pstmt.setInt(i + 1, Integer.parseInt(nextLine[i]));
                                } else if (columnNames[i].equalsIgnoreCase("isEnable")) {
                                    // 处理 SQLite 中的布尔值
                                    boolean isEnable = false;
                                    // Empty, "0", "false" or any other text binds false. Only "1"
                                    // or "true", compared case-insensitively after trimming, binds
                                    // true.
                                    if (!nextLine[i].isEmpty()) {
                                        String value = nextLine[i].trim().toLowerCase();
                                        isEnable = "1".equals(value) || "true".equals(value);
                                    }
                                    pstmt.setBoolean(i + 1, isEnable);
                                } else if (columnNames[i].equalsIgnoreCase("showCount") ||
                                           columnNames[i].equalsIgnoreCase("show_count") ||
                                           columnNames[i].equalsIgnoreCase("total_attempts") ||
                                           columnNames[i].equalsIgnoreCase("correct_answers") ||
                                           columnNames[i].equalsIgnoreCase("quick_answers") ||
                                           columnNames[i].equalsIgnoreCase("daily_rewards")) {
                                    // An empty counter cell becomes 0, while a non-numeric one
                                    // aborts the import through NumberFormatException.
                                    if (nextLine[i].isEmpty()) {
                                        pstmt.setInt(i + 1, 0);
                                    } else {
                                        pstmt.setInt(i + 1, Integer.parseInt(nextLine[i]));
                                    }
                                } else {
                                    // Every other column, including an empty id, is bound as the
                                    // raw string from the file.
                                    pstmt.setString(i + 1, nextLine[i]);
                                }
                            }
                            pstmt.executeUpdate();
                            rowCount++;
                        }
                    }
                    // The commit makes the delete and all inserts visible together; before it, a
                    // failure restores the table's earlier contents.
                    connection.commit();
                    QuizzerBot.log.info("成功从 " + filePath + " 导入 " + rowCount + " 行数据到表 " + tableName);
                    success = true;
                }
            } catch (Exception e) { // 捕获所有可能的异常
                QuizzerBot.log.log(Level.SEVERE, "从CSV导入表 " + tableName + " 失败", e);
                success = false;
                // Any exception, whether SQL, IO, CSV parsing or number format, rolls back the
                // delete and the partial inserts. A failure of the rollback itself is ignored so
                // that the callback still fires.
                try { connection.rollback(); } catch (SQLException ignored) {}
            } finally {
                // Autocommit is restored on every exit path, because the connection is shared and
                // the other methods rely on each statement committing immediately.
                try { connection.setAutoCommit(true); } catch (SQLException ignored) {}
            }

            // As in the export, the result is copied to a final local before being handed to the
            // server-thread callback.
            boolean finalSuccess = success;
            plugin.getServer().getScheduler().runTask(plugin, () -> callback.accept(finalSuccess));
        });
    }
}
