/*
 * Builds Paper dialogs for practice questions. create draws a random question of a type from the
 * database and shows either a four-option question dialog or a no-question notice. Clicking an
 * option records the attempt and its correctness for the player and replaces the dialog with a
 * result screen that colours the correct and the chosen options. From there next calls create
 * again with the same type, and back opens SelectMenu's stats menu. Every label is translated per
 * player through the language manager, and every button callback is built with unlimited uses.
 */
package top.altenex.quizzerBot.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;

import top.altenex.quizzerBot.QuizzerBot;
import top.altenex.quizzerBot.model.ExtraQuestion;

public class QuizDialog {
    private static void handleExtraAnswer(QuizzerBot plugin,
                                          Player player,
                                          String selectedAnswer,
                                          String correctAnswer,
                                          String type,
                                          String quizText,
                                          String optA,
                                          String optB,
                                          String optC,
                                          String optD) {
        // The letters are compared without regard to case, so a stored answer "b" matches the
        // button "B".
        boolean isCorrect = selectedAnswer.equalsIgnoreCase(correctAnswer);

        // Both stats calls run on every click with the player's UUID. The second call adds one
        // attempt, plus one correct answer only when the letters match.
        plugin.getDbManager().initPlayerExtraData(player.getUniqueId(), player.getName());
        plugin.getDbManager().incrementPlayerExtraStats(player.getUniqueId(), 1, isCorrect ? 1 : 0);

        Dialog resultDialog = createResultDialog(plugin,
                player,
                isCorrect,
                correctAnswer,
                selectedAnswer,
                type,
                quizText,
                optA,
                optB,
                optC,
                optD);
        player.showDialog(resultDialog);
    }

    private static Dialog createResultDialog(QuizzerBot plugin,
                                             Player player,
                                             boolean wasCorrect,
                                             String correctAnswer,
                                             String selectedAnswer,
                                             String quizType,
                                             String quizText,
                                             String optA,
                                             String optB,
                                             String optC,
                                             String optD) {

        // In Adventure, -1 means unlimited uses, so the callbacks keep working however often the
        // player clicks.
        ClickCallback.Options unlimitedUses = ClickCallback.Options.builder()
                .uses(-1)
                .build();

        Component title;
        Component body;

        // The branches differ only in title text and colour. The option colours come from the
        // wasCorrect flag passed into the body.
        if (wasCorrect) {
            title = Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.correct.title"), NamedTextColor.GREEN);
            body = buildResultBody(plugin,player, quizText, correctAnswer, selectedAnswer, optA, optB, optC, optD, true);
        } else {
            title = Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.wrong.title"), NamedTextColor.RED);
            body = buildResultBody(plugin,player, quizText, correctAnswer, selectedAnswer, optA, optB, optC, optD, false);
        }

        // Escape is disabled, so the player leaves the result screen only through one of its two
        // buttons.
        return Dialog.create(dialogBuilder -> dialogBuilder.empty()
                .base(DialogBase.builder(title)
                        .body(List.of(DialogBody.plainMessage(body)))
                        .canCloseWithEscape(false)
                        .build())
                .type(DialogType.confirmation(
                        ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.next"), NamedTextColor.GREEN))
                                .action(DialogAction.customClick((view, audience) -> {
                                    // create runs again for the same type and draws a new random
                                    // question from the database, or shows the no-question dialog
                                    // if none is returned.
                                    audience.showDialog(create(plugin, quizType,player));
                                }, unlimitedUses))
                                .build(),
                        ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.back"), NamedTextColor.YELLOW))
                                .action(DialogAction.customClick((view, audience) -> {
                                    audience.showDialog(SelectMenu.createWithStats(plugin,player));
                                }, unlimitedUses))
                                .build()
                )));
    }


    private static Component buildResultBody(QuizzerBot plugin,Player player,
                                             String quizText,
                                             String correctAnswer,
                                             String selectedAnswer,
                                             String optA,
                                             String optB,
                                             String optC,
                                             String optD,
                                             boolean wasCorrect) {
        TextComponent.Builder builder = Component.text();

        // 题目部分
        builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.question.title") + "\n")
                .color(NamedTextColor.GOLD)
                .decorate(TextDecoration.BOLD));
        builder.append(Component.text(quizText + "\n\n")
                .color(NamedTextColor.WHITE));

        // 选项标题
        builder.append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.options.title") + "\n")
                .color(NamedTextColor.YELLOW));

        // 选项渲染 - 高亮显示正确答案和选中的选项
        builder.append(renderOptionLine(plugin,player, "A", optA, correctAnswer, selectedAnswer, wasCorrect));
        // The separators are appended even when an option renders as empty, so a skipped option
        // leaves blank lines between the others.
        builder.append(Component.text("\n\n"));
        builder.append(renderOptionLine(plugin,player, "B", optB, correctAnswer, selectedAnswer, wasCorrect));
        builder.append(Component.text("\n\n"));
        builder.append(renderOptionLine(plugin,player, "C", optC, correctAnswer, selectedAnswer, wasCorrect));
        builder.append(Component.text("\n\n"));
        builder.append(renderOptionLine(plugin,player, "D", optD, correctAnswer, selectedAnswer, wasCorrect));

        return builder.build();
    }

    private static Component renderOptionLine(QuizzerBot plugin,Player player,String letter, String text,
                                              String correctAnswer, String selectedAnswer,
                                              boolean wasCorrect) {
        // An option that is null, empty or "-" renders as nothing, so a question with only A and B
        // shows just two option lines.
        if (text == null || text.isEmpty() || "-".equals(text)) {
            return Component.text("");
        }

        // Worked case: correct answer C, player chose B. C is green with the correct tag, B is red
        // with the your-choice tag, and A and D are white. When the player is right, the chosen
        // letter is green and gets both the correct tag and a green your-choice tag.
        boolean isCorrectLetter = letter.equalsIgnoreCase(correctAnswer);
        boolean isSelectedLetter = letter.equalsIgnoreCase(selectedAnswer);

        TextComponent.Builder line = Component.text();
        line.append(Component.text(letter + ": "));

        TextComponent optionText = Component.text(text);

        // 根据选项状态确定颜色
        if (isCorrectLetter) {
            optionText = optionText.color(NamedTextColor.GREEN);
        } else if (!wasCorrect && isSelectedLetter) {
            optionText = optionText.color(NamedTextColor.RED);
        } else {
            optionText = optionText.color(NamedTextColor.WHITE);
        }

        line.append(optionText);

        if (isCorrectLetter) {
            line.append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.option.correct")).color(NamedTextColor.GREEN));
        }
        if (isSelectedLetter && !wasCorrect) {
            line.append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.option.your_choice")).color(NamedTextColor.RED));
        }
        if (isSelectedLetter && wasCorrect) {
            line.append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.option.your_choice")).color(NamedTextColor.GREEN));
        }

        return line.build();
    }


    /**
     * The type string is passed unchanged to the database lookup. It is mapped to a display name
     * only for the dialog text.
     */
    public static Dialog create(QuizzerBot plugin, String type,Player player) {
        ExtraQuestion question = plugin.getDbManager().getRandomExtraQuestion(type);
        // A null question means no question of this type was returned, so the player sees a notice
        // with Back and Close buttons instead.
        if (question == null) {
            QuizzerBot.log.info("出题时获取随机题目失败");
            return createNoQuestionDialog(plugin, getTypeDisplayName(plugin, player, type), player);
        }
        return createExtraQuestionDialog(plugin, question, type, player);
    }

    private static Dialog createExtraQuestionDialog(QuizzerBot plugin, ExtraQuestion question, String type, Player player) {
        ClickCallback.Options unlimitedUses = ClickCallback.Options.builder()
                .uses(-1)
                .build();

        Component questionText = buildQuestionText(plugin, player, question.getQuiz());

        // Unlike renderOptionLine, buttons are built for all four letters, so an option stored as
        // "-" still appears as the button "C: -". A fifth Back button returns to the stats menu.
        List<ActionButton> optionButtons = List.of(
                createExtraOptionButton(plugin,player, "A", question.getOptA(), question.getAnswer(), type, question),
                createExtraOptionButton(plugin, player,"B", question.getOptB(), question.getAnswer(), type, question),
                createExtraOptionButton(plugin,player, "C", question.getOptC(), question.getAnswer(), type, question),
                createExtraOptionButton(plugin,player, "D", question.getOptD(), question.getAnswer(), type, question),
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.back"), NamedTextColor.RED))
                        .action(DialogAction.customClick((view, audience) -> {
                            audience.showDialog(SelectMenu.createWithStats(plugin,player));
                        }, unlimitedUses))
                        .build()
        );

        return Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.title", getTypeDisplayName(plugin,player, type)), NamedTextColor.GREEN))
                        .body(List.of(DialogBody.plainMessage(questionText)))
                        .canCloseWithEscape(false)
                        .build())
                .type(DialogType.multiAction(optionButtons).columns(1).build()));
    }

    /**
     * The lambda captures this question's fields, so the click is checked against the question
     * that was shown, not a newly fetched one.
     */
    private static ActionButton createExtraOptionButton(QuizzerBot plugin, Player player, String option, String text, String answer, String type, ExtraQuestion question) {
        ClickCallback.Options unlimitedUses = ClickCallback.Options.builder()
                .uses(-1)
                .build();
        return ActionButton.builder(Component.text(option + ": " + text))
                .action(DialogAction.customClick((view, audience) -> {
                    // The letter on this button is passed as the selected answer and compared with
                    // the stored answer in handleExtraAnswer.
                    handleExtraAnswer(plugin, player, option, answer, type, question.getQuiz(), question.getOptA(), question.getOptB(), question.getOptC(), question.getOptD());
                }, unlimitedUses))
                .build();
    }

    private static Dialog createNoQuestionDialog(QuizzerBot plugin, String typeName,Player player) {
        ClickCallback.Options unlimitedUses = ClickCallback.Options.builder()
                .uses(-1)
                .build();

        Component noQuestionText = Component.text()
                .append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.no_question.header")+"\n").color(NamedTextColor.RED).decorate(TextDecoration.BOLD))
                .append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.no_question.body", typeName)+"\n").color(NamedTextColor.YELLOW))
                .append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.no_question.footer")).color(NamedTextColor.GRAY))
                .build();

        List<ActionButton> buttons = List.of(
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.back")))
                        .action(DialogAction.customClick((view, audience) -> audience.showDialog(SelectMenu.createWithStats(plugin,player)), unlimitedUses))
                        .build(),
                ActionButton.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.close")))
                        .action(DialogAction.customClick((view, audience) -> audience.closeDialog(), unlimitedUses))
                        .build()
        );

        return Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.no_question.title"), NamedTextColor.RED))
                        .body(List.of(DialogBody.plainMessage(noQuestionText)))
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons).columns(2).build()));
    }

    private static Component buildQuestionText(QuizzerBot plugin, Player player, String question) {
        return Component.text()
                .append(Component.text(plugin.getLanguageManager().trForPlayer(player,"dialog.question.title")+"\n").color(NamedTextColor.GOLD).decorate(TextDecoration.BOLD))
                .append(Component.text(question + "\n\n").color(NamedTextColor.WHITE))
                .append(Component.text( plugin.getLanguageManager().trForPlayer(player,"dialog.select_prompt")+"\n").color(NamedTextColor.YELLOW))
                .build();
    }

    private static String getTypeDisplayName(QuizzerBot plugin, Player player, String type) {
        // The type is lower-cased before matching, so "CET4" finds type.cet4. A type not listed,
        // such as "Physics", is shown as given. A null type matches the empty string, reaches
        // default and returns null.
        String t = type == null ? "" : type.toLowerCase();
        return switch (t) {
            case "normal" -> plugin.getLanguageManager().trForPlayer(player,"type.normal");
            case "middle" -> plugin.getLanguageManager().trForPlayer(player,"type.middle");
            case "cet4" -> plugin.getLanguageManager().trForPlayer(player,"type.cet4");
            case "cet6" -> plugin.getLanguageManager().trForPlayer(player,"type.cet6");
            default -> type;
        };
    }

}
