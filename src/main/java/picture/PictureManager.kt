package picture

import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import request.AuthHeaderProvider

/**
 * Pictures users uploaded: reporting one of them for moderation (POST pictures/{id}/report).
 */
class PictureManager(private val restClient: AuthHeaderProvider) {
    fun deletePicture(pictureId: String): Flow<Boolean> = flow {
        emit(restClient.post<NoResultDTO, Unit>("pictures/$pictureId/report").checkSuccess())
    }
}
