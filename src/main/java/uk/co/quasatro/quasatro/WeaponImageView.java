/*
 * Builds a weapon picture from layered sprites cut out of one sprite-sheet bitmap. setWeaponInfo
 * gives the default body, accessory, mask and aux sprite names, and addModule and removeModule
 * edit the module list. Each of these calls rebuildSprites, which turns the names and modules into
 * a sorted list of labelled, ranked sprites and asks for a redraw. onDraw then takes each label's
 * frame at time 0 and copies it from the sheet into a square centred in the canvas.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class WeaponImageView extends View {
	
	/**
	 * Kept in insertion order and may hold duplicates. The order matters because a later replacing
	 * module wins.
	 */
	private ArrayList<Unlockable> upgradeModules = new ArrayList<Unlockable>();
	private ArrayList<ViewOrder> sprites = new ArrayList<ViewOrder>();
	private Paint paint;
	private Bitmap spriteSheet;
	private Rect drawRect = new Rect();
	private Rect sourceRect = new Rect();
	private Turret weaponInfo;
	
	public WeaponImageView(Context context) {
		super(context);
		loadResources(context);
	}
		
	public WeaponImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			loadResources(context);
	}
		
	public WeaponImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			loadResources(context);
	}
  
    private void loadResources(Context context) {
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	// The sheet is decoded once per view, and every sprite's source rectangle points into it.
    	spriteSheet = BitmapFactory.decodeResource(context.getResources(), R.drawable.context_images);
    }
    	
	public final void setWeaponInfo(Turret info) {
		weaponInfo = info;
		rebuildSprites();
	}
		
	public final void addModule(Unlockable module) {
		upgradeModules.add(module);
		rebuildSprites();
	}
	    
	public final void removeModule(Unlockable module) {
		// Removes only the first equal entry. When none matches, it logs a warning but still
		// rebuilds.
		if(!upgradeModules.remove(module))
		{
			GameLog.warn("WeaponImageView", "Warning: Trying to remove module from image but not currently in list.");
		}
		rebuildSprites();
	}
	
	/**
	 * Requires setWeaponInfo first. Modules flagged by isBase, isBody, isProjectile or isFlame
	 * replace the body, accessory, mask or aux sprite, and a later module wins; other unlocked
	 * modules add their own sprite at their rank.
	 */
	private void rebuildSprites() {
		
		sprites.clear();	
			String bodyName = weaponInfo.getBaseSpriteName();
			String accName = weaponInfo.getTurretSpriteName();
			String maskName = weaponInfo.getShellSpriteName();
			String auxName = weaponInfo.getEffectSpriteName();
	        	
			for(Unlockable module : upgradeModules) {
				if(module.isBase())
					bodyName=module.getBaseName();
				else if(module.isBody())
					accName=module.getBaseName();
				else if(module.isProjectile())
					maskName=module.getBaseName();
				else if(module.isFlame())
					auxName=module.getBaseName();
				else if(!module.isLocked())
					sprites.add(new ViewOrder(this, "c"+module.getBaseName(),module.getRank()));
			}
			sprites.add(new ViewOrder(this, "c"+bodyName,0));
			sprites.add(new ViewOrder(this, "c"+accName,2));
			
			// Only mask and aux are checked for null and left out; body and accessory are always
			// added.
			if(maskName != null)
				sprites.add(new ViewOrder(this,"c"+maskName,4));	
			if(auxName != null)
				sprites.add(new ViewOrder(this,"c"+auxName,5));		
			
			Collections.sort(sprites);
			invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int smallerDim = Math.min(canvas.getHeight(), canvas.getWidth());
		int verticalOffset = 0, horizontalOffset = 0;
		if (canvas.getHeight() > canvas.getWidth()) {
			// The longer side's excess is split evenly so the square is centred. For example, a
			// 300x200 canvas gives smallerDim 200 and horizontalOffset 50.
			verticalOffset = (Math.max(canvas.getWidth(),canvas.getHeight()) - smallerDim) / 2;
		} else {
			horizontalOffset = (Math.max(canvas.getWidth(),canvas.getHeight()) - smallerDim) / 2;
		}
		// Draw bounds are taken as units of a 101-wide square. At smallerDim 202 the scale is 2,
		// so a left of 10 becomes 20, with the int cast truncating.
		float hScale = smallerDim / 101.0f;

		for (ViewOrder sprite : sprites) {
			GameLog.debug("WeaponImageView","Sprite: " + sprite.label);
			SpriteSet anim = GameData.getAnimation(sprite.label);
			TileSprite aframe = anim.frameAtTime(0);
			sourceRect = aframe.getBounds();			
			GameLog.debug("WeaponImageView","Source Rect: " + sourceRect.flattenToString());
			drawRect.set(GameData.getAnimation(sprite.label).frameAtTime(0).getDrawBounds());
			drawRect.set((int)(drawRect.left * hScale), (int)(drawRect.top * hScale),
						 (int)(drawRect.right * hScale), (int)(drawRect.bottom * hScale));
			GameLog.debug("WeaponImageView","Draw Rect: " + drawRect.flattenToString());
			drawRect.offset(horizontalOffset, verticalOffset);
			GameLog.debug("WeaponImageView","Draw Rect: " + drawRect.flattenToString());				
			canvas.drawBitmap(spriteSheet, sourceRect, drawRect, paint);
		}
	}
}
