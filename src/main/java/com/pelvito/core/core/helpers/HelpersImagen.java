package com.pelvito.core.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.NonNull;

/**
 * Contiene todos los métodos a usar para manipular imágenes.
 */
public class HelpersImagen {

    //Unique objeto instancia de la clase
    private static volatile HelpersImagen instance;

    /**
     * Constructor; por defecto para uso de instanciar un único objeto.
     */
    private HelpersImagen() { }

    /**
     * Unique objeto instance.
     * @return HelpersImagen instance.
     */
    public static HelpersImagen getInstance() {
        if (instance == null) {
            synchronized (HelpersImagen.class) {
                if (instance == null) {
                    instance = new HelpersImagen();
                }
            }
        }
        return instance;
    }

    /**
     * Obtiene el objeto bitmap en escala de grises para un bitmap dado, procesando la matriz de transición.
     * @param context Contexto de la aplicación.
     * @param resId Identificador de los recursos asociado al bitmap
     * @return imagen en escala de grises.
     */
    public Bitmap imagenEscalaGrises(@NonNull Context context, int resId) {

        // If resId cannot be decoded as a bitmap, this is null and getWidth below throws.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        // Each of R, G and B becomes .213R + .715G + .072B. The weights sum to 1, so white stays
        // white and pure red 255 becomes grey 54. The alpha row keeps alpha as it is.
        ColorMatrix colorMatrix = new ColorMatrix(
            new float[] {
                      .213f,       .715f,      .072f, 0.0f, 0.0f,
                      .213f,       .715f,      .072f, 0.0f, 0.0f,
                      .213f,       .715f,      .072f, 0.0f, 0.0f,
                      0.0f,         0.0f,       0.0f, 1.0f, 0.0f
            }
        );

        // A new ARGB_8888 bitmap so the alpha is kept. The decoded source is left to the
        // caller's garbage collection.
        Bitmap bmOutput = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOutput);
        Paint paint = new Paint();
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return bmOutput;
    }
}
