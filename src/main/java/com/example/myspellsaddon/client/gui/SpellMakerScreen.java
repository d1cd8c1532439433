/*
 * Builds an on-screen editor for the "hybrid" template's parameter values and sends the finished
 * set to the server as a CraftSpellPacket. rebuild throws away and recreates every widget from the
 * current ParamValues whenever the structure changes: components or animations are added or
 * removed, a choice is cycled, or data is imported or loaded. Text boxes write straight into
 * values without a rebuild. Widgets below the fixed header are stored by logical row in
 * scrollWidgets, and repositionScrollWidgets turns rows into screen Y using scrollOffset and hides
 * rows outside the viewport. The render method walks the same row order again to draw labels, so
 * the row counting in rebuild, totalRowCount and the render loop must stay in step.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.network.CraftSpellPacket;
import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ModelCatalog;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SplitPatterns;
import com.example.myspellsaddon.spellmaker.TrajectoryPatterns;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Picker sub-screens get this screen as their parent and a callback that edits values and then
 * calls rebuild, so every change ends in a fresh layout.
 */
public class SpellMakerScreen extends Screen {
    private static final int PANEL_WIDTH = 300;
    private static final int ROW_HEIGHT = 22;
    private static final int HEADER_HEIGHT = 138; // offset from guiTop to the first scrollable row
    private static final int ANIMATION_DELAY_LABEL_WIDTH = 38; // space left of the delay EditBox reserved for its "Delay:" label
    private static final int FOOTER_HEIGHT = 30; // Craft button plus margins
    /**
     * One row high, so the viewport keeps room for at least one row even when the window is too
     * short for the header and footer.
     */
    private static final int MIN_VIEWPORT_HEIGHT = 22;

    /**
     * The order of this array is the cycling order used by nextSchool.
     */
    private static final String[] SCHOOLS = SchoolIds.ALL;

    private final SpellMakerTemplate template;
    /**
     * Not final, because import and loadHeldScroll replace it. The widget lambdas read the field
     * when they run, so they always act on the current object.
     */
    private ParamValues values;
    /**
     * Held outside nameBox so the typed name survives rebuild, which creates a new EditBox each
     * time.
     */
    private String customName = "";
    private EditBox nameBox;

    /**
     * Pixel offset into the scrolling content, always clamped to 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    /**
     * Set in rebuild and read by the scroll handler, the label drawing and the scrollbar, so they
     * all share one viewport.
     */
    private int viewportTop;
    private int viewportHeight;
    /**
     * Holds only the scrolling widgets. Several entries can share a row when widgets sit side by
     * side.
     */
    private final List<ScrollEntry> scrollWidgets = new ArrayList<>();

    /**
     * The row is a logical index, not a pixel position. The Y value is worked out later from it.
     */
    private record ScrollEntry(AbstractWidget widget, int row) {}

    public SpellMakerScreen() {
        super(Component.m_237113_("Spell Maker"));
        // The screen cannot work without the hybrid template, so construction fails at once if it
        // is not registered.
        this.template = SpellMakerTemplates.get("hybrid")
                .orElseThrow(() -> new IllegalStateException("HybridSpellTemplate must be registered"));
        // A new screen starts from the template's default values.
        this.values = ParamValues.defaultsFor(template);
    }

    @Override
    protected void m_7856_() {
        rebuild();
    }

    private void rebuild() {
        m_169413_();
        // Cleared together with the screen's widgets, so rows from an earlier build are never
        // moved again.
        scrollWidgets.clear();
        int x = guiLeft();
        int y = guiTop();

        // Fixed header widgets, not part of the scrolling viewport.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Hybrid Spell \u2014 combine effects below"), b -> {})
                .m_252987_(x, y, PANEL_WIDTH, 16).m_253136_());
        nameBox = new EditBox(this.f_96547_, x, y + 44, PANEL_WIDTH, 16, Component.m_237113_("Name"));
        nameBox.m_94199_(64);
        // Puts back the name saved in customName, because this box is new after every rebuild.
        nameBox.m_94144_(customName);
        // Updates customName on every edit, so Export, Craft and later rebuilds see the current
        // text.
        nameBox.m_94151_(s -> customName = s);
        this.m_142416_(nameBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Load Held Scroll (edit)"), b -> loadHeldScroll())
                .m_252987_(x, y + 66, PANEL_WIDTH, 16).m_253136_());
        // Two half-width buttons with a 4-pixel gap: 148 + 4 + 148 = 300, the full panel width.
        int jsonButtonW = (PANEL_WIDTH / 2) - 2;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Export .json"),
                b -> SpellJsonIO.export(template.id(), customName, new HashMap<>(values.asMap())))
                .m_252987_(x, y + 88, jsonButtonW, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Import .json"),
                b -> SpellJsonIO.importSpell(template, imported -> {
                    values = new ParamValues(imported.params());
                    // Any parameter missing from the imported file takes the template default, so
                    // every row still has a value.
                    values.fillMissingDefaults(template.params());
                    customName = imported.customName();
                    rebuild();
                })).m_252987_(x + jsonButtonW + 4, y + 88, jsonButtonW, 16).m_253136_());
        // The label shows the school without its namespace. Clicking moves to the next entry in
        // SCHOOLS and rebuilds so the label updates.
        this.m_142416_(Button.m_253074_(Component.m_237113_("School: " + shortName(HybridSpellTemplate.getSchool(values))), b -> {
            values.setRaw("school", nextSchool(HybridSpellTemplate.getSchool(values)));
            rebuild();
        }).m_252987_(x, y + 110, PANEL_WIDTH, 16).m_253136_());

        viewportTop = y + HEADER_HEIGHT;
        // Worked example: with guiTop 30 and f_96544_ at 400, viewportTop is 30 + 138 = 168 and
        // viewportHeight is 400 - 168 - 30 = 202.
        viewportHeight = Math.max(MIN_VIEWPORT_HEIGHT, this.f_96544_ - viewportTop - FOOTER_HEIGHT);
        // The extra row is the "+ Add Animation" button, which totalRowCount leaves out. For
        // example, 12 counted rows give 13 * 22 = 286 pixels, so maxScroll is 286 - 202 = 84.
        int contentHeight = (totalRowCount() + 1) * ROW_HEIGHT;
        maxScroll = Math.max(0, contentHeight - viewportHeight);
        // Clamped again because removing rows can shrink maxScroll below the old offset.
        scrollOffset = Mth.m_14045_(scrollOffset, 0, maxScroll);

        // Scrollable content: component rows, the add-effect row, the animation stack and the add-animation row.
        int contentRow = 0;
        // These rows must be added in the same order that totalRowCount counts them and that the
        // render method walks them, or labels and the scrollbar drift from the widgets.
        for (String componentId : HybridSpellTemplate.activeComponentIds(values)) {
            contentRow = addComponentRows(x, contentRow, componentId);
        }
        contentRow = addAddEffectRow(x, contentRow);
        contentRow = addAnimationStackRows(x, contentRow);
        addAddAnimationRow(x, contentRow);

        // Runs after every scrolling widget exists. Until then they all sit at Y 0.
        repositionScrollWidgets();

        // Footer widget, not part of the scrolling viewport.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Craft"), b -> onCraft())
                .m_252987_(x, viewportTop + viewportHeight + 8, PANEL_WIDTH, 18).m_253136_());
    }

    /**
     * Adds one header row, one row per parameter, and the optional particle, step and outcome
     * buttons. It returns the next free row. Widgets are created at Y 0 because
     * repositionScrollWidgets sets the real position.
     */
    private int addComponentRows(int x, int row, String componentId) {
        // Header row for the component, with a remove button.
        String displayName = SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(componentId))
                .map(SpellMakerTemplate::displayName)
                .orElse(componentId);
        // Falls back to the raw componentId when no template is found for it.
        Button removeButton = Button.m_253074_(Component.m_237113_("- Remove: " + displayName), b -> {
            HybridSpellTemplate.removeComponent(values, componentId);
            rebuild();
        }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
        this.m_142416_(removeButton);
        // The post-increment stores the current row and moves the counter on for the next widget.
        scrollWidgets.add(new ScrollEntry(removeButton, row++));

        // Param rows.
        for (ParamDef def : HybridSpellTemplate.componentParams(componentId, values)) {
            addParamRow(x, row++, def);
        }
        // Each optional button here has a matching increment in totalRowCount and in the render
        // walk.
        if (HybridSpellTemplate.hasPrimaryParticle(componentId)) {
            Button addParticleButton = Button.m_253074_(Component.m_237113_("+ Add Particle (" + displayName + ")"), b -> {
                HybridSpellTemplate.addParticleSlot(values, componentId);
                rebuild();
            }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
            this.m_142416_(addParticleButton);
            scrollWidgets.add(new ScrollEntry(addParticleButton, row++));
        }
        if (HybridSpellTemplate.hasStepPattern(componentId)) {
            Button addStepButton = Button.m_253074_(Component.m_237113_("+ Add Step (" + displayName + ")"), b -> {
                HybridSpellTemplate.addStepSlot(values, componentId);
                rebuild();
            }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
            this.m_142416_(addStepButton);
            scrollWidgets.add(new ScrollEntry(addStepButton, row++));
        }
        // Roulette components take two rows, one for add and one for remove, which is why the
        // other two places add 2.
        if (HybridSpellTemplate.hasRouletteOutcomes(componentId)) {
            Button addOutcomeButton = Button.m_253074_(Component.m_237113_("+ Add Outcome (" + displayName + ")"), b -> {
                HybridSpellTemplate.addOutcomeSlot(values, componentId);
                rebuild();
            }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
            this.m_142416_(addOutcomeButton);
            scrollWidgets.add(new ScrollEntry(addOutcomeButton, row++));
            Button removeOutcomeButton = Button.m_253074_(Component.m_237113_("- Remove Outcome (" + displayName + ")"), b -> {
                HybridSpellTemplate.removeOutcomeSlot(values, componentId);
                rebuild();
            }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
            this.m_142416_(removeOutcomeButton);
            scrollWidgets.add(new ScrollEntry(removeOutcomeButton, row++));
        }
        return row;
    }

    /**
     * Places one full-width row that opens ComponentPickerScreen. The chosen component is added to
     * values before the rebuild.
     */
    private int addAddEffectRow(int x, int row) {
        Button addButton = Button.m_253074_(Component.m_237113_("+ Add Effect"),
                b -> this.f_96541_.m_91152_(new ComponentPickerScreen(this, picked -> {
                    HybridSpellTemplate.addComponent(values, picked.id());
                    rebuild();
                }))).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
        this.m_142416_(addButton);
        scrollWidgets.add(new ScrollEntry(addButton, row++));
        return row;
    }

    /**
     * Each animation entry fills three rows: its remove button, then the animation button and
     * delay box side by side, then the stop-at box.
     */
    private int addAnimationStackRows(int x, int row) {
        for (CastAnimationStack.Entry entry : CastAnimationStack.entries(values)) {
            // The callbacks capture the instance key rather than a position, so they still target
            // the right entry.
            String instanceKey = entry.instanceKey();
            String animName = SpellAnimationIds.displayName(entry.animationId());

            Button removeAnimButton = Button.m_253074_(Component.m_237113_("- Remove: " + animName + " @" + entry.delayTicks() + "t"), b -> {
                CastAnimationStack.remove(values, instanceKey);
                rebuild();
            }).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
            this.m_142416_(removeAnimButton);
            scrollWidgets.add(new ScrollEntry(removeAnimButton, row++));

            // 148 pixels. The delay box starts at x + 148 + 4 + 38 = x + 190 and is 148 - 38 = 110
            // wide, leaving space for the "Delay:" label drawn by the render method.
            int animButtonW = (PANEL_WIDTH / 2) - 2;
            Button editButton = Button.m_253074_(Component.m_237113_("Animation: " + animName),
                    b -> this.f_96541_.m_91152_(new AnimationPickerScreen(this, picked -> {
                        CastAnimationStack.setAnimation(values, instanceKey, picked);
                        rebuild();
                    }))).m_252987_(x, 0, animButtonW, 16).m_253136_();
            this.m_142416_(editButton);
            // No increment here: the delay box takes this same row and the counter moves on after
            // it.
            scrollWidgets.add(new ScrollEntry(editButton, row));

            EditBox delayBox = new EditBox(this.f_96547_, x + animButtonW + 4 + ANIMATION_DELAY_LABEL_WIDTH, 0,
                    animButtonW - ANIMATION_DELAY_LABEL_WIDTH, 16, Component.m_237113_("Delay (ticks)"));
            delayBox.m_94199_(6);
            // Only digits pass the filter, so the parse below never sees a sign or a dot.
            delayBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            delayBox.m_94144_(String.valueOf(entry.delayTicks()));
            delayBox.m_94151_(text -> CastAnimationStack.setDelay(values, instanceKey,
                    text.isEmpty() ? 0 : Integer.parseInt(text)));
            this.m_142416_(delayBox);
            scrollWidgets.add(new ScrollEntry(delayBox, row));
            row++;

            // 0 = disabled, let the animation play out naturally.
            EditBox stopAtBox = new EditBox(this.f_96547_, x + 160, 0, 140, 16, Component.m_237113_("Stop At (ticks, 0 = play out)"));
            stopAtBox.m_94199_(6);
            stopAtBox.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            stopAtBox.m_94144_(String.valueOf(entry.stopAtTick()));
            stopAtBox.m_94151_(text -> CastAnimationStack.setStopAtTick(values, instanceKey,
                    text.isEmpty() ? 0 : Integer.parseInt(text)));
            this.m_142416_(stopAtBox);
            // Empty text is also stored as 0 here.
            scrollWidgets.add(new ScrollEntry(stopAtBox, row++));
        }
        return row;
    }

    /**
     * Always the last scrolling row. It has no matching count in totalRowCount and is covered by
     * the +1 in the content height.
     */
    private void addAddAnimationRow(int x, int row) {
        Button addAnimButton = Button.m_253074_(Component.m_237113_("+ Add Animation"),
                b -> this.f_96541_.m_91152_(new AnimationPickerScreen(this, picked -> {
                    CastAnimationStack.add(values, picked);
                    rebuild();
                }))).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
        this.m_142416_(addAnimButton);
        // The row is not incremented because nothing follows it.
        scrollWidgets.add(new ScrollEntry(addAnimButton, row));
    }

    /**
     * Counts rows exactly as rebuild lays them out, apart from the final add-animation row. For
     * example, one component with 4 params and a primary particle gives 1 + 4 + 1 = 6, plus 1 for
     * Add Effect, plus 3 for one animation, for 10.
     */
    private int totalRowCount() {
        int total = 0;
        for (String componentId : HybridSpellTemplate.activeComponentIds(values)) {
            total += 1 + HybridSpellTemplate.componentParams(componentId, values).size();
            if (HybridSpellTemplate.hasPrimaryParticle(componentId)) total++;
            if (HybridSpellTemplate.hasStepPattern(componentId)) total++;
            if (HybridSpellTemplate.hasRouletteOutcomes(componentId)) total += 2; // add button + remove button
        }
        total++; // + Add Effect button
        // Each animation entry renders 3 rows (remove button, animation+delay row, stop-at row).
        total += 3 * CastAnimationStack.instanceKeys(values).size();
        return total;
    }

    /**
     * Each ParamDef takes exactly one row. Its type decides whether that row holds a text box, a
     * box with a button, or one full-width button.
     */
    private void addParamRow(int x, int row, ParamDef def) {
        switch (def.type()) {
            case FLOAT, INT -> {
                EditBox box = new EditBox(this.f_96547_, x + 160, 0, 140, 16, Component.m_237113_(def.label()));
                // Accepts an optional leading minus, digits and at most one dot, so text such as
                // "-1.5" passes and letters are rejected as they are typed.
                box.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                // Clearing the box stores the default string rather than an empty value.
                box.m_94151_(s -> values.setRaw(def.key(), s.isEmpty() ? def.defaultValue() : s));
                this.m_142416_(box);
                scrollWidgets.add(new ScrollEntry(box, row));
            }
            case SPELL_ID -> {
                // 160 + 66 = 226, leaving a 4-pixel gap before the 70-wide "Bind OH" button at x +
                // 230.
                EditBox box = new EditBox(this.f_96547_, x + 160, 0, 66, 16, Component.m_237113_(def.label()));
                box.m_94199_(128);
                box.m_94144_(values.getRaw(def.key(), def.defaultValue()));
                box.m_257771_(Component.m_237113_("e.g. irons_spellbooks:firebolt"));
                box.m_94151_(s -> values.setRaw(def.key(), s));
                this.m_142416_(box);
                scrollWidgets.add(new ScrollEntry(box, row));
                Button bind = Button.m_253074_(Component.m_237113_("Bind OH"), b -> bindOffhandSpell(def))
                        .m_252987_(x + PANEL_WIDTH - 70, 0, 70, 16).m_253136_();
                this.m_142416_(bind);
                scrollWidgets.add(new ScrollEntry(bind, row));
            }
            // Registry-backed types show the current id without its namespace. Clicking opens a
            // picker that stores the full id and rebuilds.
            case ITEM -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + shortName(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openItemVisualPicker(def));
            case ENTITY -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + shortName(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openPicker(ForgeRegistries.ENTITY_TYPES, def));
            case PARTICLE -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + shortName(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openPicker(ForgeRegistries.PARTICLE_TYPES, def));
            case MOB_EFFECT -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + shortName(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openPicker(ForgeRegistries.MOB_EFFECTS, def));
            case SOUND -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + soundLabel(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openPicker(ForgeRegistries.SOUND_EVENTS, def));
            case MODEL -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + modelLabel(values.getRaw(def.key(), def.defaultValue()))),
                    b -> openModelPicker(def));
            // Patterns are cycled in place through SplitPatterns.ALL rather than picked from a
            // list. An unknown current value restarts at the first entry.
            case PATTERN -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + values.getRaw(def.key(), def.defaultValue())), b -> {
                values.setRaw(def.key(), nextInArray(SplitPatterns.ALL, values.getRaw(def.key(), def.defaultValue())));
                rebuild();
            });
            case FLIGHT_PATTERN -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + values.getRaw(def.key(), def.defaultValue())), b -> {
                values.setRaw(def.key(), nextInArray(TrajectoryPatterns.ALL, values.getRaw(def.key(), def.defaultValue())));
                rebuild();
            });
            case SCHOOL -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + shortName(values.getRaw(def.key(), def.defaultValue()))), b -> {
                values.setRaw(def.key(), nextSchool(values.getRaw(def.key(), def.defaultValue())));
                rebuild();
            });
            // Stored as the string "true" or "false". Each click flips the value read with the
            // parsed default as fallback.
            case BOOLEAN -> addScrollButton(x, row, Component.m_237113_(def.label() + ": " + (values.getBoolean(def.key(), Boolean.parseBoolean(def.defaultValue())) ? "ON" : "OFF")), b -> {
                values.setRaw(def.key(), String.valueOf(!values.getBoolean(def.key(), Boolean.parseBoolean(def.defaultValue()))));
                rebuild();
            });
        }
    }

    /**
     * Shared path for full-width buttons. Y is 0 until repositionScrollWidgets runs.
     */
    private void addScrollButton(int x, int row, Component label, Button.OnPress onPress) {
        Button button = Button.m_253074_(label, onPress).m_252987_(x, 0, PANEL_WIDTH, 16).m_253136_();
        this.m_142416_(button);
        scrollWidgets.add(new ScrollEntry(button, row));
    }

    private void repositionScrollWidgets() {
        int viewportBottom = viewportTop + viewportHeight;
        for (ScrollEntry entry : scrollWidgets) {
            // Worked example: row 3 with scrollOffset 30 gives viewportTop + 66 - 30, which is 36
            // pixels below the viewport top.
            int screenY = viewportTop + entry.row() * ROW_HEIGHT - scrollOffset;
            entry.widget().m_253211_(screenY);
            // Only widgets that fit wholly inside the viewport count as visible. A widget cut off
            // at either edge is hidden.
            boolean visible = screenY >= viewportTop && screenY + entry.widget().m_93694_() <= viewportBottom;
            // Both flags take the same result, so a widget outside the viewport is switched off in
            // both respects.
            entry.widget().f_93624_ = visible;
            entry.widget().f_93623_ = visible;
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // When all content fits there is nothing to scroll, so the event goes to the base class
        // unchanged.
        if (maxScroll <= 0) return super.m_6050_(mouseX, mouseY, delta);
        // Each unit of delta moves one row. For example, delta 1.0 from offset 44 gives 22, and
        // the result is clamped to 0..maxScroll.
        scrollOffset = Mth.m_14045_(scrollOffset - (int) Math.round(delta * ROW_HEIGHT), 0, maxScroll);
        // Only positions change on scroll. No widgets are rebuilt.
        repositionScrollWidgets();
        return true;
    }

    private void bindOffhandSpell(ParamDef def) {
        var player = this.f_96541_.f_91074_;
        if (player == null) return;
        var offhand = player.m_21206_();
        try {
            // Returns quietly when the off-hand item is not a spell container.
            if (!ISpellContainer.isSpellContainer(offhand)) return;
            var container = ISpellContainer.get(offhand);
            // Only the spell at index 0 of the container is used.
            var spellData = container.getSpellAtIndex(0);
            if (spellData == null || spellData.getSpell() == null) return;
            // Stores the spell id as text in the parameter, the same form the SPELL_ID box
            // accepts.
            values.setRaw(def.key(), spellData.getSpell().getSpellId());
            rebuild();
        } catch (Throwable ignored) {
            // Fail silently; the bound spell stays unchanged.
        }
    }

    private void loadHeldScroll() {
        var player = this.f_96541_.f_91074_;
        if (player == null) return;
        // Checks the main-hand stack first and falls back to the off-hand stack only when the main
        // hand has no crafted data.
        var stack = player.m_21205_();
        if (!CraftedSpellData.hasData(stack)) stack = player.m_21206_();
        if (!CraftedSpellData.hasData(stack)) return;
        // Stacks crafted from another template are ignored, so their keys never enter this
        // screen's values.
        if (!template.id().equals(CraftedSpellData.readTemplateId(stack))) return;
        // values is replaced wholesale by what the stack stores.
        values = CraftedSpellData.readValues(stack);
        // The name comes from the stack's custom name if it has one, and is otherwise empty.
        customName = stack.m_41788_() ? stack.m_41786_().getString() : "";
        rebuild();
    }

    /**
     * One picker serves the entity, particle, mob effect and sound registries. The chosen id is
     * stored as its full string form.
     */
    private void openPicker(IForgeRegistry<?> registry, ParamDef def) {
        this.f_96541_.m_91152_(new RegistryPickerScreen(this,
                Component.m_237113_("Pick " + def.label()), registry, id -> {
            values.setRaw(def.key(), id.toString());
            rebuild();
        }));
    }

    /**
     * Item parameters use the visual picker instead of the generic registry list, but store the id
     * the same way.
     */
    private void openItemVisualPicker(ParamDef def) {
        this.f_96541_.m_91152_(new ItemVisualPickerScreen(this,
                Component.m_237113_("Pick " + def.label()), id -> {
            values.setRaw(def.key(), id.toString());
            rebuild();
        }));
    }

    private String nextSchool(String current) {
        return nextInArray(SCHOOLS, current);
    }

    /**
     * Returns the entry after current and wraps at the end: with [a, b, c], "c" gives "a". A value
     * not in the array gives arr[0].
     */
    private String nextInArray(String[] arr, String current) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(current)) return arr[(i + 1) % arr.length];
        }
        return arr[0];
    }

    /**
     * "irons_spellbooks:firebolt" becomes "firebolt". A string with no colon is returned
     * unchanged.
     */
    private String shortName(String resourceLocationString) {
        int colon = resourceLocationString.indexOf(':');
        return colon >= 0 ? resourceLocationString.substring(colon + 1) : resourceLocationString;
    }

    private String soundLabel(String resourceLocationString) {
        // A blank sound value means no sound is set.
        return resourceLocationString.isBlank() ? "(none)" : shortName(resourceLocationString);
    }

    private String modelLabel(String modelId) {
        // A blank model id is shown as "Item Icon". Other ids show their ModelCatalog display
        // name, or the raw id if the catalog has no entry.
        if (modelId.isBlank()) return "Item Icon";
        return ModelCatalog.get(modelId).map(ModelCatalog.ModelEntry::displayName).orElse(modelId);
    }

    private void openModelPicker(ParamDef def) {
        this.f_96541_.m_91152_(new ModelPickerScreen(this, modelId -> {
            values.setRaw(def.key(), modelId);
            rebuild();
        }));
    }

    private void onCraft() {
        // Sends the template id, the current values and the name together, then m_7379_ is called
        // on this screen.
        ModNetwork.CHANNEL.sendToServer(new CraftSpellPacket(template.id(), values, customName));
        this.m_7379_();
    }

    private int guiLeft() {
        // Centres the panel: with f_96543_ at 400, the left edge is (400 - 300) / 2 = 50.
        return (this.f_96543_ - PANEL_WIDTH) / 2;
    }

    private int guiTop() {
        // Fixed top. All header offsets and HEADER_HEIGHT are measured from here.
        return 30;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int x = guiLeft(), y = guiTop();
        // The title is centred on the panel, 20 pixels above guiTop.
        g.m_280137_(this.f_96547_, "Spell Maker", x + PANEL_WIDTH / 2, y - 20, 0xFFFFFF);
        // Drawn at y + 28, between the header button (y to y + 16) and the name box at y + 44.
        g.m_280488_(this.f_96547_, "Name your spell here:", x, y + 22 + 6, 0xAAAAAA);

        // Re-walk the widget layout to draw labels for the rows that contain an EditBox.
        int viewportBottom = viewportTop + viewportHeight;
        // This walk must match rebuild's row order exactly. Every increment below stands for one
        // row that rebuild created.
        int row = 0;
        for (String componentId : HybridSpellTemplate.activeComponentIds(values)) {
            row++; // component header row (always a button, no EditBox)
            for (ParamDef def : HybridSpellTemplate.componentParams(componentId, values)) {
                // Only these types put their box at x + 160, leaving the left half free for a
                // label. All other types are full-width buttons that carry their own text.
                if (def.type() == ParamType.FLOAT || def.type() == ParamType.INT || def.type() == ParamType.SPELL_ID) {
                    int screenY = viewportTop + row * ROW_HEIGHT - scrollOffset;
                    // Only draw label while the row's EditBox is actually inside the viewport,
                    // drawString doesn't respect widget visibility/clipping like widget rendering does.
                    if (screenY >= viewportTop && screenY + ROW_HEIGHT <= viewportBottom)
                        drawFittedLabel(g, def.label(), x, screenY + 4, PANEL_WIDTH / 2 + 5);
                }
                row++;
            }
            if (HybridSpellTemplate.hasPrimaryParticle(componentId)) row++; // + Add Particle button
            if (HybridSpellTemplate.hasStepPattern(componentId)) row++; // + Add Step button
            if (HybridSpellTemplate.hasRouletteOutcomes(componentId)) row += 2; // + Add Outcome + - Remove Outcome buttons
        }
        row++; // + Add Effect button
        for (CastAnimationStack.Entry entry : CastAnimationStack.entries(values)) {
            row++; // remove button row
            // The delay label sits just right of the 148-wide animation button, with at most 34
            // pixels before the box.
            int delayScreenY = viewportTop + row * ROW_HEIGHT - scrollOffset;
            if (delayScreenY >= viewportTop && delayScreenY + ROW_HEIGHT <= viewportBottom)
                drawFittedLabel(g, "Delay:", x + PANEL_WIDTH / 2 + 2, delayScreenY + 4, ANIMATION_DELAY_LABEL_WIDTH - 4);
            row++; // animation button + delay box row
            int stopAtScreenY = viewportTop + row * ROW_HEIGHT - scrollOffset;
            // The stop-at box row uses the same left-half label area as numeric parameters.
            if (stopAtScreenY >= viewportTop && stopAtScreenY + ROW_HEIGHT <= viewportBottom)
                drawFittedLabel(g, "Stop At:", x, stopAtScreenY + 4, PANEL_WIDTH / 2 + 5);
            row++; // stop-at box row
        }

        renderScrollbar(g, viewportBottom);
    }

    // Draws a text label, shrinking it to fit maxWidth instead of clipping it.
    private void drawFittedLabel(GuiGraphics g, String label, int x, int y, int maxWidth) {
        // Example: a 60-pixel label with maxWidth 34 is drawn at a scale of 34 / 60, about 0.57,
        // so its full text still fits.
        int labelWidth = this.f_96547_.m_92895_(label);
        if (labelWidth <= maxWidth) {
            g.m_280056_(this.f_96547_, label, x, y, 0xE0E0E0, false);
            return;
        }
        float scale = (float) maxWidth / labelWidth;
        g.m_280168_().m_85836_();
        // The text is drawn at 0, 0 after moving to x, y through m_280168_, so the position itself
        // is not scaled with the text.
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(this.f_96547_, label, 0, 0, 0xE0E0E0, false);
        g.m_280168_().m_85849_();
    }

    private void renderScrollbar(GuiGraphics g, int viewportBottom) {
        // No scrollbar appears when everything fits.
        if (maxScroll <= 0) return;
        // The track runs 4 pixels right of the panel, is 3 pixels wide, and spans the whole
        // viewport height.
        int trackX = guiLeft() + PANEL_WIDTH + 4;
        g.m_280509_(trackX, viewportTop, trackX + 3, viewportBottom, 0xFF15171A);
        int contentHeight = (totalRowCount() + 1) * ROW_HEIGHT;
        // The thumb is sized by the visible share of the content, with a minimum of 10. With a
        // viewport of 202 and content of 286 it is 202 * 202 / 286 = 142.
        int thumbHeight = Math.max(10, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = viewportHeight - thumbHeight;
        // Moves the thumb in proportion to the offset: a travel of 60 at offset 42 of 84 puts it
        // 30 pixels below the track top.
        int thumbY = viewportTop + (maxScroll == 0 ? 0 : thumbTravel * scrollOffset / maxScroll);
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFDCAA1E);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
