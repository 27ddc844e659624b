/*
 * Shows the token statistics page. It collects the stats repository's state as Compose state, so
 * the page recomposes whenever the totals change, and lays out a column of four labelled lines:
 * requests, prompt tokens, completion tokens and total.
 */
package unnamed;

import kotlin.Unit;

/** The token statistics page. */
final class StatsPage {
    static void show(TokenStatsRepository stats, Composer composer, int changed) {
        TokenStats totals = (TokenStats) ComposeFunctions.collectAsState(stats.getState(), composer).getValue();
        Layouts.column(composer, Pages.page(composer), (c, ch) -> {
            Composer inner = (Composer) c;
            Pages.piece(2, inner);
            Texts.text("请求次数：" + totals.getRequests(), inner);
            Texts.text("输入 Token：" + totals.getPrompt(), inner);
            Texts.text("输出 Token：" + totals.getCompletion(), inner);
            Texts.text("合计：" + totals.getTotal(), inner);
            return Unit.INSTANCE;
        });
    }
}
