/*
 * Holds one multiple-choice question and renders it as an Adventure chat component. The question
 * has up to four options labeled A to D, an answer string, an enabled flag and a show count.
 * Rendering draws a gold rule, the numbered question, the clickable options and a closing rule.
 * Clicking an option runs "/quiz ans <letter>", so answer checking happens in the command handler,
 * not here. Options that are "-" or empty are left out, and the layout depends on how many remain
 * and how long they are.
 */
package top.altenex.quizzerBot.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.plugin.java.JavaPlugin;

import top.altenex.quizzerBot.QuizzerBot;
import top.altenex.quizzerBot.i18n.Messages;

public class Question {
    private int id;
    private String quiz;
    private String optA;
    private String optB;
    private String optC;
    private String optD;
    private String answer;
    /**
     * Read with isEnable() and written with setEnable(); rendering ignores it.
     */
    private boolean isEnable;
    /**
     * Not used when rendering or in toString.
     */
    private int showCount;

    // 构造函数、getter和setter
    public Question(int id, String quiz, String optA, String optB, String optC, String optD, String answer, boolean isEnable, int showCount) {
        this.id = id;
        this.quiz = quiz;
        this.optA = optA;
        this.optB = optB;
        this.optC = optC;
        this.optD = optD;
        this.answer = answer;
        this.isEnable = isEnable;
        this.showCount = showCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuiz() {
        return quiz;
    }

    public void setQuiz(String quiz) {
        this.quiz = quiz;
    }

    public String getOptA() {
        return optA;
    }

    public void setOptA(String optA) {
        this.optA = optA;
    }

    public String getOptB() {
        return optB;
    }

    public void setOptB(String optB) {
        this.optB = optB;
    }

    public String getOptC() {
        return optC;
    }

    public void setOptC(String optC) {
        this.optC = optC;
    }

    public String getOptD() {
        return optD;
    }

    public void setOptD(String optD) {
        this.optD = optD;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    /**
     * 获取带格式的题目文本
     */
    public Component getFormattedQuestion() {
        // The component is built in a fixed order: top rule, question line, options, bottom rule.
        TextComponent.Builder builder = Component.text();

        // For example, id 12 and quiz "Capital?" give "#12. Capital?" followed by a newline.
        String quizFormat = "#" + id + ". " + quiz + '\n';
        builder.append(Component.text("\n===========================================\n").color(NamedTextColor.GOLD))
                .append(Component.text(quizFormat).color(NamedTextColor.WHITE));

        // 创建选项列表
        List<String> options = Arrays.asList(optA, optB, optC, optD);
        List<TextComponent> clickableOptions = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            // Skipped options keep their letter gap because the letter comes from the index i, not
            // from the count of kept options. For example, if optB is "-", the remaining options
            // show as A, C and D, and clicking C still sends "/quiz ans c".
            if (!Objects.equals(option, "-") && !option.isEmpty()) {
                // Index 0 maps to 'A' and index 3 to 'D'.
                String optionLetter = String.valueOf((char)('A' + i));
                // Bold on the outer component is inherited by both the letter and the text
                // children.
                clickableOptions.add(createClickableOption(optionLetter, option).decorate(TextDecoration.BOLD));
            }
        }

        // 根据选项数量决定布局
        if (clickableOptions.size() == 4) {
            // Four kept options means all four are non-empty. If each is at most 8 characters,
            // they form two rows of two separated by a blank line; otherwise each gets its own
            // line.
            if (optA.length() <= 8 && optB.length() <= 8 && optC.length() <= 8 && optD.length() <= 8) {
                // 4个选项排列成两行两列
                builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(0))
                        .append(Component.text("  "))
                        .append(clickableOptions.get(1))
                        .append(Component.newline())
                        .append(Component.newline())
                        .append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(2))
                        .append(Component.text("  "))
                        .append(clickableOptions.get(3));
            } else {
                // 选项太长，每行一个
                builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(0))
                        .append(Component.newline())
                        .append(Component.text("    "))
                        .append(clickableOptions.get(1))
                        .append(Component.newline())
                        .append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(2))
                        .append(Component.newline())
                        .append(Component.text("    "))
                        .append(clickableOptions.get(3));
            }
        } else if (clickableOptions.size() == 3) {
            // Three kept options: two on the first row and one on the next when they are short,
            // otherwise one per line.
            if (optA.length() <= 8 && optB.length() <= 8 && optC.length() <= 8) {
                // 3个选项，前2个一行，后1个下一行
                builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(0))
                        .append(Component.text("  "))
                        .append(clickableOptions.get(1))
                        .append(Component.newline())
                        .append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(2));
            } else {
                // 选项太长，每行一个
                builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(0))
                        .append(Component.newline())
                        .append(Component.text("    "))
                        .append(clickableOptions.get(1))
                        .append(Component.newline())
                        .append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(2));
            }
        } else if (clickableOptions.size() == 2) {
            // 2个选项，并排显示
            builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                    .append(clickableOptions.get(0))
                    .append(Component.text("  "))
                    .append(clickableOptions.get(1));
        } else {
            // 其他情况，每行显示2个选项
            for (int i = 0; i < clickableOptions.size(); i++) {
                // Reached only with zero or one kept option, because two, three and four are
                // handled above. With one option, i is 0 and (0 + 1) % 2 is 1, so no newline is
                // added; with none, only the two rules are drawn.
                builder.append(Component.text("    ").color(NamedTextColor.WHITE))
                        .append(clickableOptions.get(i));

                if ((i + 1) % 2 == 0) {
                    builder.append(Component.newline());
                }
            }
        }

        // The closing rule starts with "\n", which ends the last option row.
        builder.append(Component.text("\n===========================================\n").color(NamedTextColor.GOLD));

        return builder.build();
    }

    /**
     * 创建可点击的选项
     */
    private TextComponent createClickableOption(String optionLetter, String optionText) {
        // 获取插件实例来访问语言管理器
        QuizzerBot plugin = JavaPlugin.getPlugin(QuizzerBot.class);

        // The letter prefix (six-space indent, yellow) is not clickable. Only the option text,
        // padded with three spaces, carries the click command and the hover hint, which is
        // translated with the letter as its argument. The plugin instance is fetched statically
        // because Question holds no reference to it.
        return Component.text()
                .append(Component.text("      " + optionLetter + ": ").color(NamedTextColor.YELLOW))
                .append(Component.text(optionText + "   ")
                        .color(NamedTextColor.WHITE)
                        .clickEvent(ClickEvent.runCommand("/quiz ans " + optionLetter.toLowerCase()))
                        .hoverEvent(Component.text(Messages.tr(plugin, "quiz.click_to_select", optionLetter))
                                .color(NamedTextColor.GREEN)))
                .build();
    }

    @Override
    public String toString() {
        // Leaves out the four options and the show count, so logged output shows the question
        // text, the answer and the enabled flag.
        return "Question{" +
                "id=" + id +
                ", quiz='" + quiz + '\'' +
                ", answer='" + answer + '\'' +
                ", isEnable=" + isEnable +
                '}';
    }
}
