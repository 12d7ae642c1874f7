/*
 * Sets up an h0.P_2 layer with an elevation scaled by whether gradient is on, and passes both
 * colour setters glowColor combined with the current animated value.
 */
package app.home

class GraphicsLayerAction(
    val gradient: Boolean,
    val glow: D.d_2,
    val sizeAnim: ActionCardStyle,
    val animationValue: u.G_2
) : Function1<Any?, Any?> {
    override fun invoke(scopeArg: Any?): Any? {
        val layerState = scopeArg as h0.P_2
        // If A.a() gives 0.5, a gradient yields 0.5 * 14 = 7 and no gradient yields 0.5 * 10 = 5.
        val elevation = layerState.A.a() * (if (gradient) 14 else 10).toFloat()
        layerState.h(elevation)
        layerState.k(this.glow)
        layerState.e(false)
        layerState.d(h0.v_2.c(this.sizeAnim.glowColor, (this.animationValue.r.value as Number).toFloat()))
        layerState.l(h0.v_2.c(this.sizeAnim.glowColor, (this.animationValue.r.value as Number).toFloat()))
        return Unit
    }
}
