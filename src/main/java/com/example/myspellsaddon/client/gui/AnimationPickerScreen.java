/*
 * Shows a searchable, scrollable list of all SpellAnimationIds and hands the clicked id to onPick.
 * m_7856_ lays out a Cancel button and a search box once, then calls refreshEntries, which throws
 * away and rebuilds only the row and arrow buttons. Typing, the arrow buttons and the mouse wheel
 * all change search or scroll and then call refreshEntries again, which filters, sorts and clamps
 * the scroll before placing the rows. The search and scroll fields are that shared state. Choosing
 * a row or pressing Cancel calls m_7379_, which passes parent to m_91152_.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellAnimationIds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Searchable single-select picker over all {@link SpellAnimationIds#ALL spell
 * animations}.
 *
 * <p>The selected animation id is handed to {@code onPick}; Esc cancels.
 */
public class AnimationPickerScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int VISIBLE_ROWS = 10;
    private static final int ROW_HEIGHT = 14;
    private static final int SEARCH_Y = 24;
    private static final int LIST_TOP = 42;
    private static final int LIST_HEIGHT = VISIBLE_ROWS * ROW_HEIGHT;

    private final Screen parent;
    private final Consumer<String> onPick;

    /**
     * Kept outside the box so m_7856_ can write the query back into a new search box whenever the
     * layout is rebuilt.
     */
    private String search = "";
    private EditBox searchBox;
    private int scroll = 0;
    /**
     * Holds every widget that refreshEntries adds, including the arrows, so the next refresh can
     * remove exactly those and leave Cancel and the search box alone.
     */
    private final List<Button> entryButtons = new ArrayList<>();

    public AnimationPickerScreen(Screen parent, Consumer<String> onPick) {
        super(Component.m_237113_("Pick Cast Animation"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        this.entryButtons.clear();
        int x = this.guiLeft();
        int y = this.guiTop();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .m_252987_(x, y, 60, 16).m_253136_());

        this.searchBox = new EditBox(this.f_96547_, x, y + SEARCH_Y, PANEL_WIDTH, 14, Component.m_237113_("Search"));
        this.searchBox.m_94199_(64);
        this.searchBox.m_94144_(this.search);
        this.searchBox.m_94151_(value -> {
            this.search = value;
            // A new query starts again at the top of its results.
            this.scroll = 0;
            this.refreshEntries();
        });
        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);

        this.refreshEntries();
    }

    /** Rebuilds only the entry-list buttons for the current search/scroll. */
    private void refreshEntries() {
        for (Button b : this.entryButtons) {
            this.m_169411_(b);
        }
        this.entryButtons.clear();

        int x = this.guiLeft();
        int listTop = this.guiTop() + LIST_TOP;
        // The trimmed, lower-cased query matches when it is a substring of either the display name
        // or the raw id. An empty query matches every id.
        String query = this.search.trim().toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String id : SpellAnimationIds.ALL) {
            if (query.isEmpty()
                    || SpellAnimationIds.displayName(id).toLowerCase(Locale.ROOT).contains(query)
                    || id.toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(id);
            }
        }
        matches.sort(Comparator.comparing(SpellAnimationIds::displayName));

        // Example: 25 matches give maxScroll 15, so a scroll of 20 becomes 15 and rows 15 to 24
        // are shown. With 3 matches, maxScroll is 0, three rows are shown and no arrows are added.
        int maxScroll = Math.max(0, matches.size() - VISIBLE_ROWS);
        this.scroll = Math.min(this.scroll, maxScroll);
        int rowsShown = Math.min(VISIBLE_ROWS, matches.size() - this.scroll);
        for (int i = 0; i < rowsShown; i++) {
            String id = matches.get(this.scroll + i);
            int rowY = listTop + i * ROW_HEIGHT;
            // Rows are 20 px narrower than the panel to leave room for the 18 px arrow column, and
            // 1 px shorter than ROW_HEIGHT to leave a gap between them.
            Button row = Button.m_253074_(Component.m_237113_(SpellAnimationIds.displayName(id)),
                    b -> {
                        this.onPick.accept(id);
                        this.m_7379_();
                    }).m_252987_(x, rowY, PANEL_WIDTH - 20, ROW_HEIGHT - 1).m_253136_();
            this.entryButtons.add(row);
            this.m_142416_(row);
        }

        if (maxScroll > 0) {
            Button up = Button.m_253074_(Component.m_237113_("^"), b -> {
                this.scroll = Math.max(0, this.scroll - 1);
                this.refreshEntries();
            }).m_252987_(x + PANEL_WIDTH - 18, listTop, 18, 14).m_253136_();
            // f_93623_ is set only while there is room to move up. The down arrow below uses the
            // same rule, and its position puts its bottom edge on the bottom of the list.
            up.f_93623_ = this.scroll > 0;
            this.entryButtons.add(up);
            this.m_142416_(up);
            Button down = Button.m_253074_(Component.m_237113_("v"), b -> {
                this.scroll = Math.min(maxScroll, this.scroll + 1);
                this.refreshEntries();
            }).m_252987_(x + PANEL_WIDTH - 18, listTop + LIST_HEIGHT - 14, 18, 14).m_253136_();
            down.f_93623_ = this.scroll < maxScroll;
            this.entryButtons.add(down);
            this.m_142416_(down);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll moves one row for each wheel event, whatever the size of delta. Only the lower
        // bound is clamped here; refreshEntries caps the upper bound.
        this.scroll = Math.max(0, this.scroll - (int) Math.signum(delta));
        this.refreshEntries();
        return true;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    private int guiLeft() {
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int guiTop() {
        return (this.f_96544_ - 192) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = this.guiLeft();
        int y = this.guiTop();
        // The title is drawn after super, centred over the panel 12 px above guiTop, in white.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
