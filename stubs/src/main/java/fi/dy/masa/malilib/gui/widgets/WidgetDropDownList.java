// Stand-in for the host (malilib): a dropdown that shows the selected entry and opens a scrollable list.
package fi.dy.masa.malilib.gui.widgets;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.KeyCodes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public class WidgetDropDownList<T> {

    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private final int visibleEntries;
    private final List<T> entries;
    @Nullable
    private T selectedEntry;
    private boolean open;
    private int scrollOffset;

    public WidgetDropDownList(final int x, final int y, final int width, final int height, final int maxHeight,
            final int maxVisibleEntries, final List<T> entries) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.entries = List.copyOf(entries);
        this.visibleEntries = Math.min(Math.min(maxVisibleEntries, this.entries.size()), maxHeight / height);
    }

    @Nullable
    public T getSelectedEntry() {
        return this.selectedEntry;
    }

    /** Selects the entry without running a selection by index. */
    public void setSelectedEntry(@Nullable final T entry) {
        this.selectedEntry = entry != null && this.entries.contains(entry) ? entry : null;
    }

    /** Selects the entry at the index; a click in the open list comes here. */
    protected void setSelectedEntry(final int index) {
        this.selectedEntry = index >= 0 && index < this.entries.size() ? this.entries.get(index) : null;
    }

    protected String getDisplayString(final T entry) {
        return String.valueOf(entry);
    }

    private int listBottom() {
        return this.y + this.height + (this.open ? this.visibleEntries * this.height : 0);
    }

    public boolean isMouseOver(final int mouseX, final int mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.listBottom();
    }

    public boolean onMouseClicked(final MouseButtonEvent click, final boolean doubleClick) {
        final int mouseX = (int) click.x();
        final int mouseY = (int) click.y();

        if (!this.isMouseOver(mouseX, mouseY)) {
            this.open = false;
            return false;
        }

        if (mouseY < this.y + this.height) {
            this.open = !this.open;
            return true;
        }

        final int index = (mouseY - this.y - this.height) / this.height + this.scrollOffset;
        this.open = false;
        this.setSelectedEntry(index);
        return true;
    }

    public boolean onMouseScrolled(final double mouseX, final double mouseY, final double horizontal, final double vertical) {
        if (!this.open || vertical == 0 || !this.isMouseOver((int) mouseX, (int) mouseY)) {
            return false;
        }

        final int maxOffset = this.entries.size() - this.visibleEntries;
        this.scrollOffset = Math.max(0, Math.min(maxOffset, this.scrollOffset - (int) Math.signum(vertical)));
        return true;
    }

    /** Escape closes the open list. */
    public boolean onKeyTyped(final KeyEvent input) {
        // Only Escape is handled here, whereas malilib's dropdown also sends typed keys to a
        // search field that filters the open list.
        if (this.open && input.key() == KeyCodes.KEY_ESCAPE) {
            this.open = false;
            return true;
        }

        return false;
    }

    public void render(final GuiContext ctx, final int mouseX, final int mouseY, final boolean selected) {
        final Font font = Minecraft.getInstance().font;
        ctx.fill(this.x, this.y, this.x + this.width, this.listBottom(), 0xFF000000);
        final String label = this.selectedEntry != null ? this.getDisplayString(this.selectedEntry) : "-";
        ctx.drawString(font, label, this.x + 4, this.y + (this.height - 8) / 2, 0xFFE0E0E0, false);

        if (this.open) {
            // No scrollbar is drawn beside the entries, unlike malilib's list when there are more
            // entries than fit.
            for (int i = 0; i < this.visibleEntries; i++) {
                final T entry = this.entries.get(i + this.scrollOffset);
                final int top = this.y + this.height * (i + 1);
                ctx.drawString(font, this.getDisplayString(entry), this.x + 4, top + (this.height - 8) / 2,
                        entry == this.selectedEntry ? 0xFFFFFFA0 : 0xFFE0E0E0, false);
            }
        }
    }
}
