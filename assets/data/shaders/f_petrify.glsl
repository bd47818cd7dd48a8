#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Petrify: greyscale pushed towards a cold stone tint.
void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 stone = vec3(grey) * vec3(0.85, 0.88, 0.92) + vec3(0.06);
    gl_FragColor = vec4(stone, c.a);
}
