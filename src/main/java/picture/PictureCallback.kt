package picture

import com.squareup.picasso.Transformation

/** What a picture view does to a loaded picture before it shows it (handed to Picasso as a transformation). */
interface PictureCallback : Transformation
